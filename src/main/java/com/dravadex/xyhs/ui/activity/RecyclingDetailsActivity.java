/*
 * Shows the full details of one recycling order. The order id comes in through the launching
 * Intent and is stored in initView; initData then sends it to the order-detail API. On success the
 * response fills the text fields, adds one row per agreement and reveals the cut-price and overdue
 * sections only when their flags are set. Tapping an agreement row opens a PDF viewer for URLs
 * ending in "pdf" or "PDF". Any other URL fetches a title and link from a separate endpoint and
 * opens them in a web view.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.OrderDetailsEntity;
import com.dravadex.xyhs.entity.WebViewDataEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class RecyclingDetailsActivity extends BaseActivity {

    /**
     * Order id read from the Intent extra "id" in initView; initData sends it to the API and it is
     * not changed after that.
     */
    private String id;

    @ViewInject(R.id.contract_id)
    TextView contract_id;

    @ViewInject(R.id.mobilType)
    TextView mobilType;
    @ViewInject(R.id.day)
    TextView day;
    @ViewInject(R.id.status_name)
    TextView status_name;
    @ViewInject(R.id.rent)
    TextView rent;
    @ViewInject(R.id.deposit)
    TextView deposit;
    @ViewInject(R.id.crdate)
    TextView crdate;
    @ViewInject(R.id.arrivedTime)
    TextView arrivedTime;
    @ViewInject(R.id.recoveryPrice)
    TextView recoveryPrice;
    @ViewInject(R.id.totalPay)
    TextView totalPay;
    @ViewInject(R.id.endDate)
    TextView endDate;
    @ViewInject(R.id.agreements)
    LinearLayout agreements;
    @ViewInject(R.id.is_order_cut)
    View is_order_cut;
    @ViewInject(R.id.totalCutPrice)
    TextView totalCutPrice;
    @ViewInject(R.id.is_overdue)
    View is_overdue;
    @ViewInject(R.id.overdueLiquidation)
    TextView overdueLiquidation;
    @ViewInject(R.id.overdueDays)
    TextView overdueDays;
    @ViewInject(R.id.tv_overdue_1)
    TextView tv_overdue_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_recycli_details;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The records screen puts the order id under the key "id", so that key must stay the same
        // in both activities.
        id = getIntent().getStringExtra("id");
        setVisibleLeft(true);
        setTopTitle("订单明细");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The request is asynchronous, so every field below is filled only when the callback runs,
        // after the layout is already on screen.
        Api.orderDetail(APP.getToken(), id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast("详情加载失败！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                OrderDetailsEntity orderDetailsEntity = AbGsonUtil.json2Bean(responseString, OrderDetailsEntity.class);
                // When the server reports failure, the fields keep their layout defaults and only
                // the server's message is shown.
                if (orderDetailsEntity.isOk()) {
                    OrderDetailsEntity.OrderDetails orderDetails = orderDetailsEntity.data;
                    contract_id.setText(orderDetails.orderNo);

                    mobilType.setText(orderDetails.mobilType);
                    // Numbers are joined with a unit suffix by string concatenation, so a days
                    // value of 30 shows as "30" followed by the day unit.
                    day.setText(orderDetails.days + "天");
                    status_name.setText(orderDetails.statusName);
                    rent.setText(orderDetails.rent + "元");
                    crdate.setText(orderDetails.crdate);
                    arrivedTime.setText(orderDetails.arrivedTime);
                    recoveryPrice.setText(orderDetails.recoveryPrice + "元");
                    deposit.setText(orderDetails.deposit + "元");
                    totalPay.setText(orderDetails.totalPay + "元");
                    endDate.setText(orderDetails.endDate);
                    // Each agreement becomes one inflated row, added in server order to the
                    // agreements container; rows are added, not replaced.
                    for (OrderDetailsEntity.Agreement agreement : orderDetails.agreements) {
                        agreements.addView(createAgreement(agreement));
                    }
                    // The flag is a string and is compared as "1".equals(...), so a null or any
                    // other value leaves the cut-price section at its layout visibility.
                    if ("1".equals(orderDetails.isOrderCut)) {
                        is_order_cut.setVisibility(View.VISIBLE);
                        totalCutPrice.setText(orderDetails.totalCutPrice + "元");
                    }
                    // Works the same way as the cut-price flag: only the string "1" reveals the
                    // overdue block and fills its liquidation, days and interest fields.
                    if ("1".equals(orderDetails.is_overdue)) {
                        is_overdue.setVisibility(View.VISIBLE);
                        overdueLiquidation.setText(orderDetails.overdueLiquidation + "元");
                        overdueDays.setText(orderDetails.overdueDays + "天");
                        tv_overdue_1.setText(orderDetails.overdueInterest + "元");

                    }
                } else {
                    showToast(orderDetailsEntity.msg);
                }
            }
        });
    }


    private RelativeLayout createAgreement(final OrderDetailsEntity.Agreement agreement) {
        // Passing the container as parent with attachToRoot false gives the row the container's
        // layout params without attaching it; the caller adds it with addView.
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_recycle_agreement, agreements, false);
        TextView agreement_name = relativeLayout.findViewById(R.id.agreement_name);
        agreement_name.setText(agreement.name);
        relativeLayout.findViewById(R.id.view_contract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final agreement parameter is captured, so each row's button opens its own
                // URL.
                goAgreementReview(agreement.url);
            }
        });
        return relativeLayout;
    }


    private void goAgreementReview(final String url) {
        // Takes the last three characters as the extension, e.g. "files/a.pdf" gives "pdf". A
        // mixed case such as "Pdf" does not match and takes the web-view branch.
        String extension = url.substring(url.length() - 3, url.length());
        if (extension.equals("pdf") || extension.equals("PDF")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            readyGo(DownLoadPdfActivity.class, bundle);
        } else {
            showProgressDialog();
            // This request takes no arguments from the agreement; the page it opens comes wholly
            // from the response.
            Api.loanagreement(new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The dialog is hidden in both callbacks so it does not stay up after the
                    // request ends.
                    hideProgressDialog();
                    showToast("请求失败");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();
                    WebViewDataEntity webViewDataEntity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                    // When isOk is false nothing is opened and no message is shown.
                    if (webViewDataEntity.isOk()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_TITLE", webViewDataEntity.data.title);
                        bundle.putString("BUNDLE_KEY_URL", webViewDataEntity.data.link);
                        readyGo(WebViewActivity.class, bundle);
                    }
                }
            });
        }

    }


}
