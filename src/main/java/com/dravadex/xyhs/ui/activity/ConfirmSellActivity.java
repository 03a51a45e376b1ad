/*
 * Shows the sell confirmation for one order and submits it. initView reads the order id from the
 * "orderID" extra, and initData fetches the price, phone model, lease text and agreement list for
 * that order. setAgreementClickSpannable turns the agreement list into tappable links and also
 * fills the agreement field that the confirm button quotes in its refusal toast. The confirm
 * button needs the deal box checked. If the lease box is also checked it calls confirmOrder, which
 * opens ConfirmInfoActivity on success; otherwise it opens UpLoadInvoiceActivity.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.ConfirmOrderEntity;
import com.dravadex.xyhs.entity.SellInfoEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class ConfirmSellActivity extends BaseActivity {

    @ViewInject(R.id.im_back)
    ImageButton im_back;
    @ViewInject(R.id.tv_agreement)
    TextView tv_agreement;
    @ViewInject(R.id.tv_amount)
    TextView tv_amount;
    @ViewInject(R.id.tv_mobile_type)
    TextView tv_mobile_type;
    @ViewInject(R.id.cb_agree_deal)
    CheckBox cb_agree_deal;
    @ViewInject(R.id.cb_agree_lease)
    CheckBox cb_agree_lease;
    @ViewInject(R.id.tv_lease_immediately)
    TextView tv_lease_immediately;
    @ViewInject(R.id.leaseDescription)
    TextView leaseDescription;

    /**
     * Holds the "orderID" extra, or null if it was absent. Both requests send it, and every screen
     * opened from here receives it under the same key.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_confirm_sell;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("确认出售");
        im_back.setVisibility(View.VISIBLE);
        orderId = getIntent().getStringExtra("orderID");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both callbacks hide this dialog before doing anything else, so it never outlives the
        // request.
        showProgressDialog();
        Api.confirmOrderInfo(APP.getToken(), orderId, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideProgressDialog();
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                SellInfoEntity sellInfoEntity = AbGsonUtil.json2Bean(responseString, SellInfoEntity.class);

                // On a failed status only the server's msg is shown, and every field keeps its
                // layout default.
                if (sellInfoEntity.isOk()) {
                    SellInfoEntity.SellInfo sellInfo = sellInfoEntity.data;
                    // The span covers index 0 to 1, which is only the "￥" sign. For "￥1200" the
                    // sign takes the x_35_00 size and the digits keep the TextView's own size.
                    SpannableStringBuilder spannableStringBuilder
                            = new SpannableStringBuilder("￥" + sellInfo.recoveryPrice);
                    spannableStringBuilder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.x_35_00)),
                            0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tv_amount.setText(spannableStringBuilder);
                    tv_mobile_type.setText("手机型号：" + sellInfo.mobilType);
                    leaseDescription.setText(sellInfo.leaseDescription);
                    // Without LinkMovementMethod the ClickableSpans are drawn but never receive
                    // taps.
                    tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
                    tv_agreement.setText(setAgreementClickSpannable(sellInfo.agreements));
                    // A transparent highlight stops the tapped link from flashing a background
                    // colour.
                    tv_agreement.setHighlightColor(getResources().getColor(R.color.transparent));
                } else {
                    showToast(sellInfoEntity.msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Holds the agreement names joined by "、", filled only by setAgreementClickSpannable. A tap
     * before the data loads shows "请同意" with nothing after it.
     */
    private String agreement = "";

    /**
     * Tapping a row toggles its checkbox, so the user need not hit the small box itself.
     */
    @OnClick({R.id.im_back, R.id.ll_lease, R.id.ll_agree_lease, R.id.ll_agree_deal, R.id.tv_lease_immediately, R.id.leaseDescription})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.ll_lease:
            case R.id.ll_agree_lease:
                cb_agree_lease.setChecked(!cb_agree_lease.isChecked());
                break;
            case R.id.ll_agree_deal:
                cb_agree_deal.setChecked(!cb_agree_deal.isChecked());
                break;
            case R.id.tv_lease_immediately:
                // The deal agreement is checked first. With the deal box unchecked, the lease box
                // is never consulted.
                if (!cb_agree_deal.isChecked()) {
                    showToast("请同意" + agreement);
                    break;
                }
                if (cb_agree_lease.isChecked()) {
                    confirmOrder();
                    break;
                }
                // When no lease is chosen, the order id goes to the invoice upload screen instead
                // of being confirmed here.
                Bundle bundle = new Bundle();
                bundle.putString("orderID", orderId);
                readyGo(UpLoadInvoiceActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    private void confirmOrder() {
        // Unlike initData, this call uses the non-cancelable dialog variant while the order is
        // being submitted.
        showNonCancelableProgressDialog();
        Api.confirmOrder(orderId, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideProgressDialog();
                showToast("数据加载失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                ConfirmOrderEntity confirmOrderEntity = AbGsonUtil.json2Bean(responseString, ConfirmOrderEntity.class);
                if (confirmOrderEntity.isOk()) {
                    Bundle bundle = new Bundle();
                    // The next screen gets the raw response string, which it can parse itself,
                    // plus the order id.
                    bundle.putString("responseString", responseString);
                    bundle.putString("orderID", orderId);
                    readyGo(ConfirmInfoActivity.class, bundle);
                    // Finishing after readyGo removes this screen from the back stack, so Back
                    // cannot resubmit the order.
                    finish();
                } else {
                    showToast(confirmOrderEntity.msg);
                }
            }
        });
    }

    /**
     * Builds "我阅读并同意" followed by each name in 《》, with "、" between items. For agreements A and B
     * it gives "我阅读并同意《A》、《B》" and appends "A、B" to the agreement field. An empty list returns
     * only the prefix.
     */
    public SpannableStringBuilder setAgreementClickSpannable(List<SellInfoEntity.AgreementsBean> agreements) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("我阅读并同意");
        for (int j = 0; j < agreements.size(); j++) {
            // Declared final so the anonymous span can capture it and open this agreement's own
            // title and url.
            final SellInfoEntity.AgreementsBean itemAggrement = agreements.get(j);
            agreement = agreement + itemAggrement.name;
            // The span starts at the "《", so the brackets and any trailing "、" are part of the
            // tappable area.
            int group_start = spannableStringBuilder.length();
            spannableStringBuilder.append("《");
            spannableStringBuilder.append(itemAggrement.name);
            spannableStringBuilder.append("》");
            // The separator is added only between items, never after the last one.
            if (j < agreements.size() - 1) {
                spannableStringBuilder.append("、");
                agreement = agreement + "、";
            }
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 点击打开对应的协议页面
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_TITLE", itemAggrement.name);
                    bundle.putString("BUNDLE_KEY_URL", itemAggrement.url);
                    readyGo(WebViewActivity.class, bundle);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue_516fdc));     // 设置文字颜色
                    ds.setUnderlineText(false);                                                         // 不显示下划线
                }
            }, group_start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}
