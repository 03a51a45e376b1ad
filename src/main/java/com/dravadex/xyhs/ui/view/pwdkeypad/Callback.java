/*
 * Interface of five callback methods, one receiving the entered password characters; implementers
 * supply all behaviour.
 */
package com.dravadex.xyhs.ui.view.pwdkeypad;

public interface Callback {
    void onInputCompleted(CharSequence password);
    void onForgetPassword();
    void onPasswordCorrectly();
    void onCancel();
    void dismiss();
}
