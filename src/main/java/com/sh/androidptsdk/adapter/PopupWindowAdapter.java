package com.sh.androidptsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sh.androidptsdk.utils.CommonUtils;
import com.sh.androidptsdk.utils.MResource;

import java.util.List;

/**
 * Rows of the saved accounts list under the login account field. Tapping an account selects it;
 * the delete button forgets it (from the list given here and from the saved accounts).
 */
public class PopupWindowAdapter extends BaseAdapter {

    /**
     * Told about the player's choice in the list.
     */
    public interface PopupCallBack {
        /** The account acc at index was removed; the list passed in no longer holds it. */
        void delAccount(int index, String acc);

        /** The account at index was tapped. */
        void selectAccount(int index);
    }

    private Context mContext;
    private List<String> mAccounts;
    private PopupCallBack callBack = null;

    public PopupWindowAdapter(Context context, List<String> accounts) {
        mContext = context;
        mAccounts = accounts;
    }

    public void setCallBack(PopupCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return mAccounts == null ? 0 : mAccounts.size();
    }

    @Override
    public Object getItem(int position) {
        return mAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    MResource.getIdByName(mContext, MResource.layout, "pt_popup_account_item"), parent, false);
        }
        TextView account = convertView.findViewById(MResource.getIdByName(mContext, MResource.id, "pt_popup_item_account"));
        ImageButton delete = convertView.findViewById(MResource.getIdByName(mContext, MResource.id, "pt_popup_item_delete"));
        account.setText(mAccounts.get(position));
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.selectAccount(position);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delAccount(position);
            }
        });
        return convertView;
    }

    /**
     * Removes the account from the shared list and from the saved accounts (its saved password
     * is cleared too), then tells the callback.
     */
    private void delAccount(int position) {
        String acc = mAccounts.remove(position);
        CommonUtils.getInstance().updateAccountToSp(acc, "", true);
        notifyDataSetChanged();
        if (callBack != null) {
            callBack.delAccount(position, acc);
        }
    }
}
