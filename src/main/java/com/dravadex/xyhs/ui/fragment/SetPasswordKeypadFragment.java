/*
 * Asks for the new password twice. The first full entry is kept in first and the pad is cleared
 * for a second entry. A match goes to Callback.onInputCompleted, and a mismatch resets to the
 * first prompt through showError.
 */
package com.dravadex.xyhs.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravadex.xyhs.R;

/**
 * 设置交易密码的数字键盘：输入两次，一致后交给 Callback.onInputCompleted
 */
public class SetPasswordKeypadFragment extends InputPasswordKeypadFragment {

    /**
     * Null while the first entry is still being typed.
     */
    private String first;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_title.setText("设置交易密码");
        view.findViewById(R.id.tv_forget_pwd).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFilled(String password) {
        if (first == null) {
            first = password;
            clearInput();
            tv_title.setText("请再次输入交易密码");
        } else if (first.equals(password)) {
            callback.onInputCompleted(password);
        } else {
            showError("两次输入的密码不一致，请重新设置");
        }
    }

    @Override
    protected void showError(String msg) {
        // Because first is reset here, any error, not only a mismatch, restarts from the first
        // entry.
        first = null;
        tv_title.setText("设置交易密码");
        super.showError(msg);
    }
}
