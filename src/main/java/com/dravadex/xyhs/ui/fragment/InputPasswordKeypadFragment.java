/*
 * Bottom dialog with a ten-digit keypad that collects a fixed-length numeric password and reports
 * it through Callback. Digits build up in input and show as dots in boxes made in onViewCreated.
 * When the count reaches passwordCount, the string goes to onFilled, and the host later calls
 * setPasswordState with its verdict. setPasswordCount and setCallback must be called before the
 * views are created and before any key is pressed, because the box count is fixed at that point
 * and the key paths call callback. onFilled, showError and clearInput are the hooks a subclass
 * overrides.
 */
package com.dravadex.xyhs.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.xyhs.R;
import com.dravadex.xyhs.ui.view.pwdkeypad.Callback;

/**
 * 输入交易密码的数字键盘：输满位数后交给 Callback.onInputCompleted，页面校验后以
 * setPasswordState(true) 完成（回调 onPasswordCorrectly），或以 setPasswordState(false) 提示重输
 */
public class InputPasswordKeypadFragment extends DialogFragment implements View.OnClickListener {

    /**
     * An entry's position is the digit that key types; for example, KEYS[7] is key_7, so tapping
     * it appends 7.
     */
    private static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    /**
     * Defaults to 6. The boxes are built from this value in onViewCreated, so a later change does
     * not alter the number of boxes.
     */
    private int passwordCount = 6;
    protected Callback callback;
    /**
     * Only setPasswordState writes this, so it stays false until the host reports a match.
     */
    private boolean passwordState;
    private final StringBuilder input = new StringBuilder();
    private LinearLayout ll_pwd;
    protected TextView tv_title;
    private TextView tv_error;

    public void setPasswordCount(int count) {
        passwordCount = count;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 密码是否已校验通过
     */
    public boolean isPasswordCorrect() {
        return passwordState;
    }

    public void setPasswordState(boolean correct) {
        passwordState = correct;
        if (correct) {
            callback.onPasswordCorrectly();
        } else {
            // The input is wiped along with the message, so the user types the whole password
            // again.
            showError("交易密码错误，请重新输入");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_password_keypad, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_title = view.findViewById(R.id.tv_keypad_title);
        tv_error = view.findViewById(R.id.tv_keypad_error);
        ll_pwd = view.findViewById(R.id.ll_pwd);
        tv_title.setText("请输入交易密码");
        for (int i = 0; i < passwordCount; i++) {
            TextView box = new TextView(getContext());
            box.setBackgroundResource(R.drawable.bg_pwd_box);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            // Each box is a 44 dp square; on a screen with density 3.0 that is 132 px.
            int size = (int) (44 * getResources().getDisplayMetrics().density);
            ll_pwd.addView(box, new LinearLayout.LayoutParams(size, size));
        }
        for (int key : KEYS) {
            view.findViewById(key).setOnClickListener(this);
        }
        view.findViewById(R.id.key_del).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onForgetPassword();
            }
        });
        view.findViewById(R.id.tv_keypad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel is reported before dismissal, and onDismiss then also reaches
                // callback.dismiss.
                callback.onCancel();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is set up in onStart, once the dialog has one: full width, height wrapped to
        // the content, pinned to the bottom with the slide animation.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.pop_downup_anim);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.key_del) {
            // Delete on empty input is ignored.
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (input.length() < passwordCount) {
            for (int digit = 0; digit < KEYS.length; digit++) {
                if (KEYS[digit] == v.getId()) {
                    input.append(digit);
                }
            }
            // Any new digit hides the previous error message.
            tv_error.setVisibility(View.GONE);
            // The last dot is drawn before the hand-off. The early return skips the trailing
            // showInput because onFilled may already have cleared and redrawn the boxes.
            if (input.length() == passwordCount) {
                showInput();
                onFilled(input.toString());
                return;
            }
        }
        showInput();
    }

    /**
     * 输满一组密码
     */
    protected void onFilled(String password) {
        callback.onInputCompleted(password);
    }

    /**
     * 清空已输入的密码并显示提示
     */
    protected void showError(String msg) {
        // Clearing comes first, so the boxes are empty by the time the message appears.
        input.setLength(0);
        showInput();
        tv_error.setText(msg);
        tv_error.setVisibility(View.VISIBLE);
    }

    protected void clearInput() {
        input.setLength(0);
        showInput();
    }

    private void showInput() {
        // Boxes with an index below the input length show a dot; for example, 4 digits out of 6
        // give four dots and two blanks.
        for (int i = 0; i < ll_pwd.getChildCount(); i++) {
            ((TextView) ll_pwd.getChildAt(i)).setText(i < input.length() ? "●" : "");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, whether by the close button or any other way, reaches callback.dismiss
        // when a callback has been set.
        if (callback != null) {
            callback.dismiss();
        }
    }
}
