/*
 * Collects three emergency contacts, each a relation code from "1" to "6" plus a phone number, and
 * submits them in two chained requests. A relation comes from a bottom popup of six choices. A
 * number comes from ChooseContactsActivity, which opens only with contacts permission and reports
 * back through an event-bus event with code 55 carrying the picked entry and a count. pickSlot
 * records which row a pick belongs to, so it must be set before the picker opens. Submitting
 * checks the rows in order, saves the contacts, then marks this auth step, and only after both
 * succeed does it move on to UnitInformationActivity.
 */
package com.dravadex.xyhs.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.OnClickEvent;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.animation.ValueAnimator;
import com.calralia.utils.activity.SortModel;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.InfoEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * mContext, showToast, the progress dialog, readyGo and the annotation-driven view and click
 * binding all come from BaseActivity rather than this class.
 */
public class EmerContactActivity extends BaseActivity {

    /**
     * Slot indexes for the three contact rows. pickSlot uses 0 to mean no slot has been picked yet.
     */
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;

    /**
     * Relation labels for rows 1 to 3. setSavecontact maps their trimmed text back to codes, so
     * the text must match one of the six labels exactly to be recognised.
     */
    @ViewInject(R.id.tv_relaives1)
    TextView tv_relaives1;

    @ViewInject(R.id.tv_relaives2)
    TextView tv_relaives2;
    @ViewInject(R.id.tv_relaives3)
    TextView tv_relaives3;

    /**
     * These rows hold the picked phone number, set in onEventComing, despite the field names.
     */
    @ViewInject(R.id.tv_phone1_name)
    TextView tv_phone1_name;
    @ViewInject(R.id.tv_phone2_name)
    TextView tv_phone2_name;
    @ViewInject(R.id.tv_phone3_name)
    TextView tv_phone3_name;
    /**
     * Filled only in setSavecontact, from the number rows with spaces removed.
     */
    private String phone1;
    private String phone2;
    private String phone3;

    /**
     * Tapping a row opens the relation popup for that slot, and its choose button opens the
     * contact picker for the same slot.
     */
    @OnClick({R.id.rl1,R.id.tv_choonse1,
            R.id.rl2, R.id.tv_choonse2,
            R.id.rl3, R.id.tv_choonse3,
            R.id.bt_next,R.id.im_back})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                showSelectRelaivrs(ONE);
                break;
            case R.id.tv_choonse1:
                startContacts(ONE);
                break;
            case R.id.rl2:
                showSelectRelaivrs(TWO);
                break;
            case R.id.tv_choonse2:
                startContacts(TWO);
                break;
            case R.id.rl3:
                showSelectRelaivrs(THREE);
                break;
            case R.id.tv_choonse3:
                startContacts(THREE);
                break;
            case R.id.bt_next:
                setSavecontact();
                break;
            case R.id.im_back:
                showGiveUpDialog();
                break;
        }
    }

    /**
     * Relation codes "1" to "6". Each stays null until either the popup or setSavecontact assigns
     * it.
     */
    private String relation1,relation2,relation3;
    /**
     * Set from the second payload of the picker event, and stays 0 until a contact has been
     * picked.
     */
    private int mobile_report_contactNumCnt;
    /**
     * Re-derives the three relation codes from their labels, reads the numbers, validates, then
     * sends savecontact and chains saveAuth on success.
     */
    private void setSavecontact() {
        // A label matching none of the six texts leaves the code unchanged, so it keeps whatever
        // the popup set earlier, or null.
        if (tv_relaives1.getText().toString().trim().equals("父亲")) {
            relation1 = "1";
        } else if (tv_relaives1.getText().toString().trim().equals("母亲")) {
            relation1 = "2";
        } else if (tv_relaives1.getText().toString().trim().equals("夫妻")) {
            relation1 = "3";
        } else if (tv_relaives1.getText().toString().trim().equals("朋友")) {
            relation1 = "4";
        } else if (tv_relaives1.getText().toString().trim().equals("亲戚")) {
            relation1 = "5";
        } else if (tv_relaives1.getText().toString().trim().equals("同事")) {
            relation1 = "6";
        }
        if (tv_relaives2.getText().toString().trim().equals("父亲")) {
            relation2 = "1";
        } else if (tv_relaives2.getText().toString().trim().equals("母亲")) {
            relation2 = "2";
        } else if (tv_relaives2.getText().toString().trim().equals("夫妻")) {
            relation2 = "3";
        } else if (tv_relaives2.getText().toString().trim().equals("朋友")) {
            relation2 = "4";
        } else if (tv_relaives2.getText().toString().trim().equals("亲戚")) {
            relation2 = "5";
        } else if (tv_relaives2.getText().toString().trim().equals("同事")) {
            relation2 = "6";
        }
        if (tv_relaives3.getText().toString().trim().equals("父亲")) {
            relation3 = "1";
        } else if (tv_relaives3.getText().toString().trim().equals("母亲")) {
            relation3 = "2";
        } else if (tv_relaives3.getText().toString().trim().equals("夫妻")) {
            relation3 = "3";
        } else if (tv_relaives3.getText().toString().trim().equals("朋友")) {
            relation3 = "4";
        } else if (tv_relaives3.getText().toString().trim().equals("亲戚")) {
            relation3 = "5";
        } else if (tv_relaives3.getText().toString().trim().equals("同事")) {
            relation3 = "6";
        }
       // Stripping spaces turns a label such as "138 0000 0000" into "13800000000" before it is
       // checked and sent.
       phone1 = tv_phone1_name.getText().toString().replaceAll(" ","");
       phone2 = tv_phone2_name.getText().toString().replaceAll(" ","");
       phone3 = tv_phone3_name.getText().toString().replaceAll(" ","");

        // Checks stop at the first failure, in the order relation 1, phone 1, relation 2, phone 2,
        // relation 3, phone 3, then the count test; a request is made only when every check
        // passes.
        if (TextUtils.isEmpty(tv_relaives1.getText().toString().trim())) {
            showToast("联系人1关系不能为空");
        } else if (TextUtils.isEmpty(phone1)) {

            showToast("联系人1电话不能为空");
        }else if (TextUtils.isEmpty(tv_relaives2.getText().toString().trim())) {
            showToast("联系人2关系不能为空");
        }  else if (TextUtils.isEmpty(phone2)) {
            showToast("联系人2电话不能为空");
        }else if (TextUtils.isEmpty(tv_relaives3.getText().toString().trim())) {
            showToast("联系人3关系不能为空");
        }  else if (TextUtils.isEmpty(phone3)) {
            showToast("联系人3电话不能为空");
        }else if(APP.getContactNumCnt()>mobile_report_contactNumCnt){
            showToast("您的综合评分不足");
        }else {
            // The dialog opened here is hidden in both callbacks, so it cannot stay up after the
            // response.
            showProgressDialog();
            Api.savecontact(relation1,phone1,relation2,phone2,relation3,phone3, APP.getToken(), new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    showToast("请求失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();
                    InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                    // Success goes straight on to saveAuth; otherwise the server message is shown
                    // and the user stays on this screen.
                    if (infoEntity.isOk()) {
                         saveAuth();
                    } else {
                        showToast(infoEntity.msg);
                    }
                }
            });
        }
    }

    /**
     * 提交紧急联系人认证
     */
    private void saveAuth() {
        showProgressDialog();
        // Marks the emergency-contact step as done. It runs only after savecontact has been
        // accepted.
        Api.saveAuth(APP.getToken(), Api.AUTH_STEP.EMERCONTACT_AUTH, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request hides the dialog and tells the user, who stays on this screen.
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                if (baseEntity.isOk()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("mType", "0");
                    readyGo(UnitInformationActivity.class, bundle);
                    // Finishing removes this screen, so going back from the next screen does not
                    // return here.
                    finish();
                } else {
                    showToast(baseEntity.msg);
                }
            }
        });
    }

    /**
     * Consumes the down action of the back key so it shows the abandon dialog instead of closing
     * the screen; every other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            handled = true;
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The positive button closes every listed auth screen through AbAppManager, this class
     * included, then also finishes this instance. The negative button's listener does nothing
     * itself.
     */
    private void showGiveUpDialog() {
        new AlertDialog(mContext)
                .builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AbAppManager.getAbAppManager().finishActivity(
                                IdCardAuthActivity.class,IdCardCameraActivity.class,FaceAuthReadyActivity.class,
                                FaceAuthActivity.class,FaceAuthBodyCheckActivity.class,FaceAuthResultActivity.class,FaceAuthDeatilActivity.class,
                                MoblieAuthActivity.class,EmerContactActivity.class,SetBankCardActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_emer_contact;
    }

    /**
     * Made visible in initView. Its clicks reach onclick, which opens the abandon dialog.
     */
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    @Override
    protected void initView(Bundle savedInstanceState) {

        // Sets the header title and the "4/6" right-hand text.
        setTopTitle("紧急联系人");
        im_back.setVisibility(View.VISIBLE);
        setRightTitle("4/6");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
    }
    /**
     * Row the next picked contact goes into. It is 0 until a choose button is tapped while
     * permission is held.
     */
    private int pickSlot=0;
    private void startContacts(int posation) {
        // Without permission, READ_CONTACTS is requested with request code 1000 and pickSlot is
        // left unchanged; this method does not open the picker in that case.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_CONTACTS)) {
            pickSlot = posation;
            readyGo(ChooseContactsActivity.class);
        } else {
            EasyPermissions.requestPermissions(this, "需要获取读取通讯录权限", 1000,
                    Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    protected boolean isBindEventBus() {
        // Returning true opts this screen into event-bus delivery, which onEventComing needs in
        // order to receive picks.
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // 55: a contact was picked in ChooseContactsActivity
        if (eventCenter.getEventCode() == 55) {
           // Closes the picker screen so the user lands back on this one.
           AbAppManager.getAbAppManager().finishActivity(ChooseContactsActivity.class);
            SortModel sortModel = (SortModel) eventCenter.getData();
            // getData1 must hold a non-null Integer, because unboxing null here would throw.
            mobile_report_contactNumCnt = (Integer) eventCenter.getData1();
            // With pickSlot still 0, the picked number is dropped while the count above is still
            // stored.
            if (pickSlot == ONE) {
                tv_phone1_name.setText(sortModel.number);
            } else if (pickSlot == TWO) {
                tv_phone2_name.setText(sortModel.number);
            } else if (pickSlot == THREE) {
                tv_phone3_name.setText(sortModel.number);
            }


        }
    }

    /**
     * The popup and its views are built once and then reused for all three rows.
     */
    private ImageButton close;
    private TextView mTvOne, mTvTwo, mTvThree, mTvFour, mTvFive, mTvSix;
    private PopupWindow mSelectRelaivrsPop;
    private View mSelectRelaivrsPopView;

    private void showSelectRelaivrs(int posation) {
        // Inflation and view lookup happen only on the first call.
        if (mSelectRelaivrsPopView == null) {
            mSelectRelaivrsPopView = View.inflate(mContext, R.layout.pop_layout_relatives, null);
            mTvOne = mSelectRelaivrsPopView.findViewById(R.id.mTvOne);
            mTvTwo = mSelectRelaivrsPopView.findViewById(R.id.mTvTwo);
            mTvThree = mSelectRelaivrsPopView.findViewById(R.id.mTvThree);
            mTvFour = mSelectRelaivrsPopView.findViewById(R.id.mTvFour);
            mTvFive = mSelectRelaivrsPopView.findViewById(R.id.mTvFive);
            mTvSix = mSelectRelaivrsPopView.findViewById(R.id.mTvSix);
            close = mSelectRelaivrsPopView.findViewById(R.id.close);
            close.setOnClickListener(new OnClickEvent() {
                @Override
                public void singleClick(View v) {
                    mSelectRelaivrsPop.dismiss();
                }
            });
        }

        // The listeners are replaced on every call so each one closes over the current posation.
        // For example, after opening from row 2, the first choice sets relation2 to "1" and copies
        // its text into tv_relaives2.
        mTvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1="1";
                    tv_relaives1.setText(mTvOne.getText().toString());
                }else if (posation == TWO) {
                    relation2="1";
                    tv_relaives2.setText(mTvOne.getText().toString());
                }else if (posation == THREE) {
                    relation3="1";
                    tv_relaives3.setText(mTvOne.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1="2";
                    tv_relaives1.setText(mTvTwo.getText().toString());
                }else if (posation == TWO) {
                    relation2="2";
                    tv_relaives2.setText(mTvTwo.getText().toString());
                }else if (posation == THREE) {
                    relation3="2";
                    tv_relaives3.setText(mTvTwo.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1="3";
                    tv_relaives1.setText(mTvThree.getText().toString());
                }else if (posation == TWO) {
                    relation2="3";
                    tv_relaives2.setText(mTvThree.getText().toString());
                }else if (posation == THREE) {
                    relation3="3";
                    tv_relaives3.setText(mTvThree.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1="4";
                    tv_relaives1.setText(mTvFour.getText().toString());
                }else if (posation == TWO) {
                    relation2="4";
                    tv_relaives2.setText(mTvFour.getText().toString());
                }else if (posation == THREE) {
                    relation3="4";
                    tv_relaives3.setText(mTvFour.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1="5";
                    tv_relaives1.setText(mTvFive.getText().toString());
                }else if (posation == TWO) {
                    relation2="5";
                    tv_relaives2.setText(mTvFive.getText().toString());
                }else if (posation == THREE) {
                    relation3="5";
                    tv_relaives3.setText(mTvFive.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1="6";
                    tv_relaives1.setText(mTvSix.getText().toString());
                }else if (posation == TWO) {
                    relation2="6";
                    tv_relaives2.setText(mTvSix.getText().toString());
                }else if (posation == THREE) {
                    relation3="6";
                    tv_relaives3.setText(mTvSix.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });

        // The window is created once. The empty BitmapDrawable background together with outside
        // touch lets a tap outside dismiss it, and every dismiss restores full brightness through
        // setWindowAlpa(false).
        if (mSelectRelaivrsPop == null) {
            mSelectRelaivrsPop = new PopupWindow(mContext);
            mSelectRelaivrsPop.setAnimationStyle(R.style.pop_downup_anim);
            mSelectRelaivrsPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSelectRelaivrsPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mSelectRelaivrsPop.setBackgroundDrawable(new BitmapDrawable());
            mSelectRelaivrsPop.setOutsideTouchable(true);
            mSelectRelaivrsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpa(false);
                }
            });
            mSelectRelaivrsPop.setContentView(mSelectRelaivrsPopView);
        }
        if (mSelectRelaivrsPop != null && !mSelectRelaivrsPop.isShowing()) {
            // tv_phone1_name only supplies the window token for showAtLocation, so the same anchor
            // serves every row; the popup always sits at the bottom of the screen.
            mSelectRelaivrsPop.showAtLocation(tv_phone1_name, Gravity.BOTTOM, 0, 0);
        }
        // Dims the window even when the popup was already showing.
        setWindowAlpa(true);
    }

    /**
     * Animates the window alpha over 300 ms, from 1.0 to 0.5 when opening and from 0.5 back to 1.0
     * when closing, writing lp on each frame. mContext must be an Activity, or the cast fails.
     */
    public void setWindowAlpa(boolean isopen) //设置窗口透明度
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final Window window = ((Activity) mContext).getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                animator = ValueAnimator.ofFloat(1.0f, 0.5f);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1.0f);
            }

            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lp.alpha = (Float) animation.getAnimatedValue();
                    window.setAttributes(lp);
                }
            });
            animator.start();
        }
    }


}
