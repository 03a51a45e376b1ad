/*
 * Edits three emergency-contact slots, each holding a phone number and a relation chosen from six
 * labels. initData fills the rows from Api.info. Tapping a row's relation area opens a bottom
 * popup that writes both the label and its code. Tapping its choose control opens
 * ChooseContactsActivity, but only once contact-reading permission is held. The picked contact
 * comes back as event 55 and lands in the slot recorded in pickSlot. Saving re-derives the
 * relation codes from the displayed labels, strips spaces from the phones, posts all six values
 * with the token, and on success posts event 4 and closes the screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.dravadex.xyhs.entity.InfoEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description：修改紧急联系人
 */
public class EditEmerContactActivity extends BaseActivity {
    /**
     * Phone number shown for slot 1; it is filled from the server or from a picked contact, and
     * read back when saving.
     */
    @ViewInject(R.id.tv_phone1_name)
    TextView tv_phone1_name;
    @ViewInject(R.id.tv_phone2_name)
    TextView tv_phone2_name;
    @ViewInject(R.id.tv_phone3_name)
    TextView tv_phone3_name;
    /**
     * Relation labels for slots 1 to 3; setSavecontact maps this text to codes, so the label shown
     * decides what is sent.
     */
    @ViewInject(R.id.tv_relaives1)
    TextView tv_relaives1;
    @ViewInject(R.id.tv_relaives2)
    TextView tv_relaives2;
    @ViewInject(R.id.tv_relaives3)
    TextView tv_relaives3;
    /**
     * Values sent by setSavecontact. A relation code is a string "1" to "6", in the order father,
     * mother, spouse, friend, relative, colleague. It stays null until a popup choice or a
     * matching label sets it.
     */
    private String phone1, relation1;
    private String phone2, relation2;
    private String phone3, relation3;

    /**
     * Which slot (1 to 3) the next picked contact fills; 0 means none has been chosen yet, so a
     * contact event arriving then changes no field.
     */
    private int pickSlot = 0;//联系人

    /**
     * Each row has two targets: its rl container opens the relation popup for that slot, and its
     * tv_choonse view starts the contact picker for it. The number passed is the slot that the
     * later result writes to.
     */
    @OnClick({R.id.rl1, R.id.tv_choonse1, R.id.rl2, R.id.tv_choonse2, R.id.rl3, R.id.tv_choonse3})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl1:
                showSelectRelaivrs(1);
                break;
            case R.id.tv_choonse1:
                startContacts(1);
                break;
            case R.id.rl2:
                showSelectRelaivrs(2);
                break;
            case R.id.tv_choonse2:
                startContacts(2);
                break;
            case R.id.rl3:
                showSelectRelaivrs(3);
                break;
            case R.id.tv_choonse3:
                startContacts(3);
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_edit_emer_contact;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("紧急联系人");
        setVisibleLeft(true);
        // The save action hangs on the title bar's right button and runs through OnClickEvent's
        // singleClick.
        setRightTitle("保存", new OnClickEvent() {
            @Override
            public void singleClick(View v) {
                setSavecontact();
            }
        });
    }

    /*
    * 保存联系人修改
    * */
    private void setSavecontact() {
        // Each label is compared after trimming, so a slot showing " 朋友 " yields relation1 = "4".
        // A label matching none of the six leaves the field as it was, keeping an earlier popup
        // code or staying null.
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
        // Every space is removed, not only those at the ends, so "138 0013 8000" is sent as
        // "13800138000".
        phone1 = tv_phone1_name.getText().toString().replaceAll(" ", "");
        phone2 = tv_phone2_name.getText().toString().replaceAll(" ", "");
        phone3 = tv_phone3_name.getText().toString().replaceAll(" ", "");
        // The dialog stays up until a callback runs; both callbacks hide it before doing anything
        // else.
        showProgressDialog();
        Api.savecontact(relation1, phone1, relation2, phone2,
                relation3, phone3,APP.getToken(), new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                        // A reply that is not ok shows the server's msg and keeps the screen open
                        // with its edits for another try.
                        if (infoEntity.isOk()) {
                            showToast("修改成功");
                            // Event code 4 is posted on the default bus before the screen closes;
                            // EditMyInfoActivity posts the same code after its own save.
                            EventBus.getDefault().post(new EventCenter(4));
                            finish();
                        } else {
                            showToast(infoEntity.msg);
                        }
                    }
                });
    }

    /*
    * 获取联系人
    * */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Loads the current contacts once at start. The relation fields receive the server's text
        // as is, and setSavecontact maps it back to a code only if it equals one of the six
        // labels.
        showProgressDialog();
        Api.info(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                InfoEntity infoEntity = AbGsonUtil.json2Bean(responseString, InfoEntity.class);
                if (infoEntity.isOk()) {
                    tv_relaives1.setText(infoEntity.data.emergency_contact_1_relation);
                    tv_relaives2.setText(infoEntity.data.emergency_contact_2_relation);
                    tv_relaives3.setText(infoEntity.data.emergency_contact_3_relation);
                    tv_phone1_name.setText(infoEntity.data.emergency_contact_1_phone);
                    tv_phone2_name.setText(infoEntity.data.emergency_contact_2_phone);
                    tv_phone3_name.setText(infoEntity.data.emergency_contact_3_phone);
                } else {
                    showToast(infoEntity.msg);
                }
            }
        });
    }

    /**
     * The slot is recorded only once the permission is held and the picker is about to open.
     * Without the permission, only the request is made (code 1000), nothing opens, and pickSlot
     * keeps its earlier slot.
     */
    private void startContacts(int posation) {
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.READ_CONTACTS)) {
            //已经打开权限
            pickSlot = posation;
            // The picker's choice returns as event 55, handled in onEventComing, which also closes
            // the picker.
            readyGo(ChooseContactsActivity.class);
        } else {
            //没有打开相关权限、申请权限
            EasyPermissions.requestPermissions(this, "需要获取读取通讯录权限", 1000, Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Event 55 carries the picked contact. The picker screen is finished here so the user
        // lands back on this one, and the number goes to the slot startContacts recorded.
        if (eventCenter.getEventCode() == 55) {
            AbAppManager.getAbAppManager().finishActivity(ChooseContactsActivity.class);
            // The event data must be a SortModel for this cast to hold; only its number field is
            // used.
            SortModel sortModel = (SortModel) eventCenter.getData();
            if (pickSlot == 1) {
                tv_phone1_name.setText(sortModel.number);
            } else if (pickSlot == 2) {
                tv_phone2_name.setText(sortModel.number);
            } else if (pickSlot == 3) {
                tv_phone3_name.setText(sortModel.number);
            }
        }
    }

    /*
    * 紧急联系人关系转换
    * */
    private PopupWindow mSelectRelaivrsPop;
    private View mSelectRelaivrsPopView;
    private TextView mTvOne, mTvTwo, mTvThree, mTvFour, mTvFive, mTvSix;
    /**
     * ONE to THREE match the slot numbers that onclick passes to showSelectRelaivrs.
     */
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;

    private ImageButton close;

    /**
     * Shows the six-choice relation popup for slot posation (1 to 3) and dims the window while it
     * is open.
     */
    private void showSelectRelaivrs(int posation) {
        // The layout and the close button are set up only once. Close just dismisses, which also
        // fires the dismiss listener that removes the dim.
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
        // The six option listeners are replaced on every call, outside the one-time setup, so each
        // captures the current posation. Option N writes code "N" and copies its own label into
        // that slot's relation text; opening from slot 2 and tapping the fourth option sets
        // relation2 = "4".
        mTvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1 = "1";
                    tv_relaives1.setText(mTvOne.getText().toString());
                } else if (posation == TWO) {
                    relation2 = "1";
                    tv_relaives2.setText(mTvOne.getText().toString());
                } else if (posation == THREE) {
                    relation3 = "1";
                    tv_relaives3.setText(mTvOne.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1 = "2";
                    tv_relaives1.setText(mTvTwo.getText().toString());
                } else if (posation == TWO) {
                    relation2 = "2";
                    tv_relaives2.setText(mTvTwo.getText().toString());
                } else if (posation == THREE) {
                    relation3 = "2";
                    tv_relaives3.setText(mTvTwo.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1 = "3";
                    tv_relaives1.setText(mTvThree.getText().toString());
                } else if (posation == TWO) {
                    relation2 = "3";
                    tv_relaives2.setText(mTvThree.getText().toString());
                } else if (posation == THREE) {
                    relation3 = "3";
                    tv_relaives3.setText(mTvThree.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1 = "4";
                    tv_relaives1.setText(mTvFour.getText().toString());
                } else if (posation == TWO) {
                    relation2 = "4";
                    tv_relaives2.setText(mTvFour.getText().toString());
                } else if (posation == THREE) {
                    relation3 = "4";
                    tv_relaives3.setText(mTvFour.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1 = "5";
                    tv_relaives1.setText(mTvFive.getText().toString());
                } else if (posation == TWO) {
                    relation2 = "5";
                    tv_relaives2.setText(mTvFive.getText().toString());
                } else if (posation == THREE) {
                    relation3 = "5";
                    tv_relaives3.setText(mTvFive.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        mTvSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (posation == ONE) {
                    relation1 = "6";
                    tv_relaives1.setText(mTvSix.getText().toString());
                } else if (posation == TWO) {
                    relation2 = "6";
                    tv_relaives2.setText(mTvSix.getText().toString());
                } else if (posation == THREE) {
                    relation3 = "6";
                    tv_relaives3.setText(mTvSix.getText().toString());
                }
                mSelectRelaivrsPop.dismiss();
            }
        });
        // The window is created once. A background drawable plus outside-touchable lets a tap
        // outside close it, and the dismiss listener undims however it closes.
        if (mSelectRelaivrsPop == null) {
            mSelectRelaivrsPop = new PopupWindow(mContext);
            mSelectRelaivrsPop.setAnimationStyle(R.style.pop_downup_anim);
            mSelectRelaivrsPop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            mSelectRelaivrsPop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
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
        // tv_phone1_name serves only as the anchor for showAtLocation; the popup sits full width
        // at the bottom of the screen.
        if (mSelectRelaivrsPop != null && !mSelectRelaivrsPop.isShowing()) {
            mSelectRelaivrsPop.showAtLocation(tv_phone1_name, Gravity.BOTTOM, 0, 0);
        }
        // The dim runs even when the popup was already showing.
        setWindowAlpa(true);
    }


    /**
     * Animates the activity window's alpha over 300 ms: 1 to 0.5 when opening, 0.5 to 1 when
     * closing. mContext must be an Activity for the cast to hold; below Honeycomb nothing happens.
     */
    public void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = ((Activity) mContext).getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            // FLAG_DIM_BEHIND is set on every call and never cleared in this method.
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                animator = ValueAnimator.ofFloat(1f, 0.5f);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1f);
            }
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The same LayoutParams object gets each frame's value and is reapplied, so
                    // every step of the fade reaches the window.
                    lp.alpha = (Float) animation.getAnimatedValue();
                    window.setAttributes(lp);
                }
            });
            animator.start();
        }
    }

}
