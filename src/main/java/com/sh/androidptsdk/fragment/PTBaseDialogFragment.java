package com.sh.androidptsdk.fragment;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the SDK dialogs. A dialog opened from another screen receives that screen's tag in the
 * "lastFragmentTag" argument, so going back can build the same screen again.
 */
public class PTBaseDialogFragment extends DialogFragment {

    /**
     * The tag of the screen this dialog was opened from, or "" when none was given.
     */
    public String getLastFragmentTag() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        String tag = args.getString("lastFragmentTag");
        return tag == null ? "" : tag;
    }

    /**
     * A new instance of the screen named by getLastFragmentTag(). "details_fragment" gives the
     * account details screen; "login_fragment" and every other tag give the login screen.
     */
    public PTBaseDialogFragment getLastFragment() {
        if ("details_fragment".equals(getLastFragmentTag())) {
            return PTDetailsFragment.newInstance("");
        }
        return new PTLoginFragment();
    }
}
