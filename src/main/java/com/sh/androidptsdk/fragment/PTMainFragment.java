package com.sh.androidptsdk.fragment;

/**
 * Main SDK dialog type. Nothing shows it yet; FacebookSdk only keeps a field of this type.
 */
public class PTMainFragment extends PTBaseDialogFragment {
}
