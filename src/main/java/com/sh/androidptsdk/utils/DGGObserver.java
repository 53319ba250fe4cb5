package com.sh.androidptsdk.utils;

import com.sh.androidptsdk.common.entity.AccountInfo;
import com.sh.androidptsdk.common.entity.PayBackInfo;

/**
 * Set by the game through DGG_SDK.PTSetObserver to hear about login, pay and account switch.
 */
public interface DGGObserver {

    /** A login (or email binding) finished; info carries the account data. */
    void OnLoginNotify(AccountInfo info);

    /** A payment finished or failed; 9000 is success. */
    void OnPayNotify(PayBackInfo info);

    /** The player logged out from the account screen to switch account. */
    void OnSwitchAccount();
}
