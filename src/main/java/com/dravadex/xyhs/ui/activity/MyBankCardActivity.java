/*
 * Shows the user's bank cards and lets them be removed in a full-screen edit popup. initData
 * fetches the list with Api.banklist and fills two adapters from the same data: mAdapter for the
 * page and mPopupAdapter for the popup. Tapping a row's delete icon in the popup removes it from
 * mPopupAdapter only and appends its id to buffer. Confirming sends the comma-joined ids to
 * Api.bankdel when the two adapter counts differ. Cancel and a successful submit both reload
 * through initData, which resets buffer and both adapters; an event with code 4 reloads too.
 */
package com.dravadex.xyhs.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.adorkable.iosdialog.AlertDialog;
import com.bumptech.glide.Glide;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.entity.RemoveID;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.view.BankCardLinearLayout;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 我的银行卡
 */

public class MyBankCardActivity extends BaseActivity {
    /**
     * Page list, bound to mAdapter again after every successful load.
     */
    @ViewInject(R.id.mBankCardLinearLayout)
    BankCardLinearLayout mBankCardLinearLayout;
    /**
     * Card list inside the edit popup, bound to mPopupAdapter. It stays null until showPop runs for
     * the first time.
     */
    private BankCardLinearLayout popupCardList;
    /**
     * Replaced by each showPop call, so the cancel and submit handlers dismiss whichever popup was
     * opened last.
     */
    private PopupWindow popupwindow;
    int del = 0;
    /**
     * Holds the id of the most recently removed card, written just before it is appended to
     * buffer.
     */
    private String idData;
    private String id;
    private boolean showLocation = true;
    /**
     * Ids of cards removed in the popup, each followed by a comma, for example "12,15,". initData
     * replaces it with a new empty buffer, so it only covers one editing session.
     */
    StringBuffer buffer;
    List<RemoveID> listData;

    /**
     * The add row opens SetBankCardActivity with TYPE set to ADD.
     */
    @OnClick({R.id.rl_add})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.rl_add:
                Bundle b = new Bundle();
                b.putInt("TYPE", SetBankCardActivity.ADD);
                readyGo(SetBankCardActivity.class, b);
                break;
        }
    }

    /**
     * Read-only rows for the page: the delete icon is hidden, the card image falls back to
     * icon_huankuan when Glide fails, and the category text is fixed to 储蓄卡 for every card.
     */
    private Adapter mAdapter = new Adapter<MyBankCardEntity.MyBankCard.ListBean>(APP.getInstance(), new int[]{R.layout.item_my_bank_car}) {
        @Override
        protected void convert(AdapterHelper helper, MyBankCardEntity.MyBankCard.ListBean item) {
            helper.getView(R.id.iv_del).setVisibility(View.GONE);
            RoundedImageView imageView = helper.getView(R.id.iv_card);
            Glide.with(mContext).load(item.image).error(R.drawable.icon_huankuan).into(imageView);
            helper.setText(R.id.card_name, item.bank_name);
            helper.setText(R.id.card_number, item.card_number);
            helper.setText(R.id.card_category, "储蓄卡");
        }
    };


    /**
     * Same row layout with the delete icon shown. Its contents drift from mAdapter as rows are
     * removed, until the next initData refills both.
     */
    private Adapter mPopupAdapter = new Adapter<MyBankCardEntity.MyBankCard.ListBean>(APP.getInstance(), new int[]{R.layout.item_my_bank_car}) {
        @Override
        protected void convert(AdapterHelper helper, final MyBankCardEntity.MyBankCard.ListBean item) {
            helper.getView(R.id.iv_del).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only mPopupAdapter shrinks here. The count gap with mAdapter is what the submit
                    // step checks to decide whether any card was removed. The list is bound again
                    // so the popup redraws without the removed row.
                    remove(item);
                    popupCardList.setAdapter(mPopupAdapter);
                    idData = item.id;
                    // The trailing comma is stripped in the submit step before the ids are sent.
                    buffer.append(idData).append(",");
                }

            });


            RoundedImageView imageView = helper.getView(R.id.iv_card);
            Glide.with(mContext).load(item.image).error(R.drawable.icon_huankuan).into(imageView);
            helper.setText(R.id.card_name, item.bank_name);
            helper.setText(R.id.card_number, item.card_number);
            helper.setText(R.id.card_category, "储蓄卡");
        }
    };


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_mybankcard;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("我的银行卡");
        // The right title button opens the edit popup.
        setRightTitle("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                del = 1;
                showPop();
            }
        });
        setVisibleLeft(true);
    }

    /**
     * The argument is not read, so callers pass null whenever they only need a reload.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // A new buffer drops any ids queued by an edit that was cancelled or never submitted.
        buffer = new StringBuffer();
        Api.banklist(APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                MyBankCardEntity myBankCardEntity = AbGsonUtil.json2Bean(responseString, MyBankCardEntity.class);
                if (myBankCardEntity.isOk()) {
                    // A successful response without data clears both adapters, so cards from an
                    // earlier load do not stay on screen.
                    if (myBankCardEntity.data == null) {
                        mAdapter.clear();
                        mPopupAdapter.clear();
                    } else {
                        // Both adapters get the same list, so their counts match right after a
                        // load. The submit step compares against this baseline.
                        mAdapter.replaceAll(myBankCardEntity.data.list);
                        mPopupAdapter.replaceAll(myBankCardEntity.data.list);
                    }
                    mBankCardLinearLayout.setAdapter(mAdapter);
                    // popupCardList is null until the first showPop. After that, the popup's list
                    // is rebound as well, so it shows the reloaded cards.
                    if (popupCardList != null) {
                        popupCardList.setAdapter(mPopupAdapter);
                    }
                } else {
                    showToast(myBankCardEntity.msg);
                }
            }
        });
    }


    /**
     * Opens the full-screen editor over mPopupAdapter, with tv_left as cancel and tv_right as
     * submit.
     */
    private void showPop() {
        // A fresh popup view is inflated each time editing opens, and popupCardList is pointed at it.
        View contentView = LayoutInflater.from(MyBankCardActivity.this).inflate(R.layout.popup_city_list, null);
        popupCardList = contentView.findViewById(R.id.mBankCardLinearLayout);
        contentView.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reloads, which refills mPopupAdapter with the removed rows and empties the id
                // buffer.
                initData(null);
                popupwindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit asks for confirmation first. 放弃提交 does nothing, so the popup stays open
                // and pending removals are kept.
                new AlertDialog(popupwindow.getContentView().getContext()).builder().setTitle("是否要提交修改").setNegativeButton("放弃提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确认提交", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                        // Equal counts mean no row was removed, so the popup closes and reloads
                        // without a server call. For example, 3 cards loaded and 1 removed gives 3
                        // against 2, which goes on to the delete request.
                        if (mAdapter.getCount() == mPopupAdapter.getCount()) {
                            popupwindow.dismiss();
                            initData(null);
                        } else {
                            String id = null;
                            // Drops the last comma, turning "12,15," into "12,15". If buffer is
                            // empty, id stays null.
                            if (!buffer.toString().isEmpty()) {
                                id = buffer.toString().substring(0, buffer.toString().length() - 1);
                            }
                            Api.bankdel(APP.getToken(), id, new TextHttpResponseHandler() {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    hideProgressDialog();
                                    showToast("请求失败");

                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    hideProgressDialog();
                                    BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                                    if (baseEntity.isOk()) {
                                        showToast(baseEntity.msg);
                                        initData(null);
                                        popupwindow.dismiss();
                                    } else {
                                        // On a rejected delete, only the server message is shown.
                                        // The popup stays open with the rows already removed from
                                        // its list.
                                        showToast(baseEntity.msg);
                                    }
                                }
                            });


                        }

                    }
                }).show();
            }
        });
        popupCardList.setAdapter(mPopupAdapter);
        // The popup fills the screen in both directions and is shown at the bottom gravity with
        // zero offset, anchored on tv_right.
        popupwindow = new PopupWindow(contentView);
        popupwindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showLocation = true;
            }
        });
        popupwindow.showAtLocation(tv_right, Gravity.BOTTOM, 0, 0);

    }


    @Override
    protected boolean isBindEventBus() {
        return true;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        super.onEventComing(eventCenter);
        // Event code 4 triggers a full reload of the card list.
        if (eventCenter.getEventCode() == 4) {
            initData(null);
        }
    }


    /**
     * On API 11 and above, this sets FLAG_DIM_BEHIND and animates the window alpha over 300 ms:
     * from 1.0 to 0.5 when isopen is true, and from 0.5 back to 1.0 otherwise.
     */
    public void setWindowAlpa(boolean isopen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Window window = ((Activity) mContext).getWindow();
            final WindowManager.LayoutParams lp = window.getAttributes();
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ValueAnimator animator;
            if (isopen) {
                animator = ValueAnimator.ofFloat(1.0f, 0.5f);
                animator.setDuration(300);
            } else {
                animator = ValueAnimator.ofFloat(0.5f, 1.0f);
                animator.setDuration(300);
            }
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value into the same LayoutParams and applies
                    // them to the window again.
                    lp.alpha = (float) animation.getAnimatedValue();
                    window.setAttributes(lp);
                }
            });
            animator.start();
        }

    }


}
