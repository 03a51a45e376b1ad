/*
 * Shows the details of one overdue loan and opens its two contract documents. initView keeps the
 * loan id and the amount from the launching intent. initData sends that id to Api.borrowinfo and,
 * on an ok response, fills the text views, relabels the fee rows for type "1" loans and stores the
 * two contract links. The click handler then checks the last three characters of a stored link: a
 * PDF link goes to a download screen, and anything else makes an Api.loanagreement request and
 * opens the web page it returns.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BorrowInfoEntity;
import com.dravadex.xyhs.entity.WebViewDataEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class OverdueDeatilActivity extends BaseActivity {
    @ViewInject(R.id.contract_id)
    TextView contract_id;
    @ViewInject(R.id.day)
    TextView day;
    @ViewInject(R.id.status_value)
    TextView status_value;
    @ViewInject(R.id.amount)
    TextView amount;
    @ViewInject(R.id.crdate)
    TextView crdate;
    @ViewInject(R.id.arrived_time)
    TextView arrived_time;
    @ViewInject(R.id.rl_fenqi_lixi)
    RelativeLayout rl_fenqi_lixi;
    @ViewInject(R.id.rl_type4)
    RelativeLayout rl_type4;
    @ViewInject(R.id.v4)
    View v4;
    @ViewInject(R.id.vfqlx)
    View vfqlx;
    @ViewInject(R.id.overdue_liquidation)
    TextView overdue_liquidation;
    @ViewInject(R.id.overdue_interest)
    TextView overdue_interest;
    @ViewInject(R.id.tv_modify1)
    TextView tv_modify1;
    @ViewInject(R.id.tv_modify2)
    TextView tv_modify2;
    @ViewInject(R.id.tv_modify3)
    TextView tv_modify3;
    @ViewInject(R.id.quick_trial_fee)
    TextView quick_trial_fee;
    @ViewInject(R.id.platform_management_fee)
    TextView platform_management_fee;
    @ViewInject(R.id.user_management_fee)
    TextView user_management_fee;
    @ViewInject(R.id.collection_of_channel_fee)
    TextView collection_of_channel_fee;
    @ViewInject(R.id.overDay)
    TextView overDay;
    @ViewInject(R.id.interest)
    TextView interest;
    @ViewInject(R.id.coupon)
    TextView coupon;
    @ViewInject(R.id.should_paid_amount)
    TextView should_paid_amount;
    @ViewInject(R.id.loan_end_time)
    TextView loan_end_time;
    /**
     * Loan id from the "id" intent extra, passed to Api.borrowinfo in initData.
     */
    private String id;
    /**
     * Amount from the "amount" intent extra; the amount view shows this value rather than a field
     * of the response.
     */
    private String amounts;
    /**
     * Borrow contract link, null until borrowinfo returns an ok response; it picks the branch for
     * the view_contract button.
     */
    private String pdf_borrow;
    /**
     * Consult agreement link, filled at the same time as pdf_borrow and used the same way by the
     * view_contract2 button.
     */
    private String pdf_consult;

    /**
     * Both contract buttons share this handler, and the switch on the view id picks which stored
     * link is checked.
     */
    @OnClick(value = {R.id.view_contract, R.id.view_contract2})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.view_contract:
                // Takes the last three characters. For example "a/loan.pdf" gives "pdf", while
                // "a/loan.Pdf" gives "Pdf" and falls through to the web page, as does a link that
                // is shorter or not yet set by a successful initData.
                String borrow = pdf_borrow == null || pdf_borrow.length() < 3 ? "" : pdf_borrow.substring(pdf_borrow.length() - 3, pdf_borrow.length());
                Bundle bundle;
                // A PDF link is downloaded directly; anything else is shown through the agreement web page
                if (borrow.equals("pdf") || borrow.equals("PDF")) {
                    bundle = new Bundle();
                    bundle.putString("url", pdf_borrow);
                    readyGo(DownLoadPdfActivity.class, bundle);
                    return;
                }
                // Non-PDF path: the dialog shown here is hidden in both callbacks, so it closes
                // whether the request fails or succeeds.
                showProgressDialog();
                Api.loanagreement(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        WebViewDataEntity entity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        // A response that is not ok only closes the dialog: no page opens and no
                        // message is shown.
                        if (entity.isOk()) {
                            Bundle bundle = new Bundle();
                            // Title and link both come from the response; the consult branch below
                            // uses a fixed title instead.
                            bundle.putString("BUNDLE_KEY_TITLE", entity.data.title);
                            bundle.putString("BUNDLE_KEY_URL", entity.data.link);
                            readyGo(WebViewActivity.class, bundle);
                        }
                    }
                });

                break;
            case R.id.view_contract2:
                // Same three-character test as the borrow link, so "x/a.PDF" gives "PDF" and
                // counts, while a null or two-character link gives "" and uses the web page.
                String consult = pdf_consult == null || pdf_consult.length() < 3 ? "" : pdf_consult.substring(pdf_consult.length() - 3, pdf_consult.length());
                Bundle consultBundle;
                if (consult.equals("pdf") || consult.equals("PDF")) {
                    consultBundle = new Bundle();
                    consultBundle.putString("url", pdf_consult);
                    // A consult PDF opens DownLoadPdf2Activity rather than DownLoadPdfActivity,
                    // with the link under the same "url" key.
                    readyGo(DownLoadPdf2Activity.class, consultBundle);
                    return;
                }
                showProgressDialog();
                // Same loanagreement request as the borrow contract; only the consult_link field
                // of its data is used.
                Api.loanagreement(new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hideProgressDialog();
                        showToast("请求失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        WebViewDataEntity entity = AbGsonUtil.json2Bean(responseString, WebViewDataEntity.class);
                        if (entity.isOk()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_KEY_TITLE", "咨询协议");
                            bundle.putString("BUNDLE_KEY_URL", entity.data.consult_link);
                            readyGo(WebViewActivity.class, bundle);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_overdue_deatil;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both extras are stored before any request is made; initData reads id from here.
        id = getIntent().getStringExtra("id");
        amounts = getIntent().getStringExtra("amount");
        setTopTitle("逾期明细");
        setVisibleLeft(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each callback hides the progress dialog, and a failure shows a toast while the views
        // keep their layout values.
        Api.borrowinfo(id, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                BorrowInfoEntity entity = AbGsonUtil.json2Bean(responseString, BorrowInfoEntity.class);
                if (entity.isOk()) {
                    contract_id.setText(entity.data.contract_id);
                    // Values are joined to their unit as received, so a day of 14 shows "14天".
                    day.setText(entity.data.day + "天");
                    status_value.setText(entity.data.status_value);
                    // If the "amount" extra is absent, string concatenation gives "null元".
                    amount.setText(amounts + "元");
                    crdate.setText(entity.data.crdate);
                    arrived_time.setText(entity.data.arrived_time);
                    // Type "1" is an installment loan with its own fee labels
                    if (entity.data.type.equals("1")) {
                        // Four views are hidden for this type: rl_type4, v4, rl_fenqi_lixi and
                        // vfqlx.
                        rl_type4.setVisibility(View.GONE);
                        v4.setVisibility(View.GONE);
                        rl_fenqi_lixi.setVisibility(View.GONE);
                        vfqlx.setVisibility(View.GONE);
                        // The three fee rows keep their view ids but get installment labels, and
                        // they show the installment management fee, installment fee and
                        // installment interest fields.
                        tv_modify1.setText("分期管理费");
                        tv_modify2.setText("分期手续费");
                        tv_modify3.setText("分期利息");
                        quick_trial_fee.setText(entity.data.staging_management_fee + "元");
                        platform_management_fee.setText(entity.data.installment_fee + "元");
                        user_management_fee.setText(entity.data.interest_in_installments + "元");
                    } else {
                        quick_trial_fee.setText(entity.data.quick_trial_fee + "元");
                        platform_management_fee.setText(entity.data.platform_management_fee + "元");
                        user_management_fee.setText(entity.data.user_management_fee + "元");
                        collection_of_channel_fee.setText(entity.data.collection_of_channel_fee + "元");
                    }
                    interest.setText(entity.data.interest + "元");
                    // The coupon is shown as a deduction, so 5 shows "-5元".
                    coupon.setText("-" + entity.data.coupon + "元");
                    should_paid_amount.setText(entity.data.should_paid_amount + "元");
                    loan_end_time.setText(entity.data.loan_end_time);
                    overdue_liquidation.setText(entity.data.overdue_liquidation + "元");
                    overDay.setText(entity.data.overDay + "天");
                    overdue_interest.setText(entity.data.overdue_interest + "元");
                    // The contract links are only available after this point; until then the
                    // contract buttons open the loanagreement pages.
                    pdf_borrow = entity.data.pdf_borrow;
                    pdf_consult = entity.data.pdf_consult;
                } else {
                    // On a response that is not ok, the links stay as they were, so the contract
                    // buttons keep using the web page path.
                    showToast(entity.msg);
                }
            }
        });
    }
}
