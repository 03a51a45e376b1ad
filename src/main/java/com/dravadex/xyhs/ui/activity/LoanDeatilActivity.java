/*
 * Shows the details of one loan and opens its two contract documents. initView reads the "id"
 * extra, initData sends it to Api.borrowinfo, and a successful response fills the text views and
 * stores the two document links in pdf_borrow and pdf_consult. The loan's type picks between two
 * fee layouts: type "1" relabels three fee rows for installments and hides two rows. onclick reads
 * the stored links, so what the contract buttons open depends on whether borrowinfo has already
 * answered.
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

public class LoanDeatilActivity extends BaseActivity {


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
    @ViewInject(R.id.quick_trial_fee)
    TextView quick_trial_fee;
    @ViewInject(R.id.platform_management_fee)
    TextView platform_management_fee;
    @ViewInject(R.id.user_management_fee)
    TextView user_management_fee;
    @ViewInject(R.id.interest)
    TextView interest;
    @ViewInject(R.id.coupon)
    TextView coupon;
    @ViewInject(R.id.should_paid_amount)
    TextView should_paid_amount;
    @ViewInject(R.id.loan_end_time)
    TextView loan_end_time;
    @ViewInject(R.id.collection_of_channel_fee)
    TextView collection_of_channel_fee;
    @ViewInject(R.id.view_contract)
    TextView view_contract;
    /**
     * These three labels sit beside quick_trial_fee, platform_management_fee and
     * user_management_fee; type "1" loans rewrite them so the same three rows show installment
     * fees instead.
     */
    @ViewInject(R.id.tv_modify1)
    TextView tv_modify1;
    @ViewInject(R.id.tv_modify2)
    TextView tv_modify2;
    @ViewInject(R.id.tv_modify3)
    TextView tv_modify3;
    /**
     * Hidden together with the view v4 when the loan type is "1".
     */
    @ViewInject(R.id.rl_type4)
    RelativeLayout rl_type4;
    @ViewInject(R.id.v4)
    View v4;
    /**
     * Hidden together with the view vfqlx when the loan type is "1".
     */
    @ViewInject(R.id.rl_fenqi_lixi)
    RelativeLayout rl_fenqi_lixi;

    @ViewInject(R.id.vfqlx)
    View vfqlx;

    /**
     * id comes from the caller's intent; the two pdf fields are filled only by a successful
     * borrowinfo response and are read later by onclick.
     */
    private String id,amounts,pdf_borrow,pdf_consult;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_loan_deatil;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without an "id" extra this is null and is passed to borrowinfo as is.
        id=getIntent().getStringExtra("id");
        amounts=getIntent().getStringExtra("amount");
        setTopTitle("借款明细");
        setVisibleLeft(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
       // The response arrives asynchronously, so every view keeps its layout text until onSuccess
       // runs.
       Api.borrowinfo(id, new TextHttpResponseHandler() {
           @Override
           public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideProgressDialog();
               showToast("请求失败");
           }

           @Override
           public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
               // The JSON body is mapped onto BorrowInfoEntity, and isOk decides whether the data
               // fields are shown or the server message is toasted.
               BorrowInfoEntity entity=AbGsonUtil.json2Bean(responseString,BorrowInfoEntity.class);
               if (entity.isOk()){
                   contract_id.setText(entity.data.contract_id);
                   // Units are appended as plain text: a day value of 14 shows "14天", and the
                   // money fields get "元" the same way.
                   day.setText(entity.data.day+"天");
                   status_value.setText(entity.data.status_value);
                   amount.setText(entity.data.loan_amount+"元");
                   crdate.setText(entity.data.crdate);
                   arrived_time.setText(entity.data.arrived_time);
                   // Type "1" puts staging_management_fee, installment_fee and
                   // interest_in_installments into the first three fee rows; any other type shows
                   // the quick trial, platform and user management fees plus the collection fee.
                   if (entity.data.type.equals("1")){
                       rl_type4.setVisibility(View.GONE);
                       v4.setVisibility(View.GONE);
                       rl_fenqi_lixi.setVisibility(View.GONE);
                       vfqlx.setVisibility(View.GONE);
                       tv_modify1.setText("分期管理费");
                       tv_modify2.setText("分期手续费");
                       tv_modify3.setText("分期利息");
                       quick_trial_fee.setText(entity.data.staging_management_fee+"元");
                       platform_management_fee .setText(entity.data.installment_fee+"元");
                       user_management_fee.setText(entity.data.interest_in_installments+"元");

                   }else {
                       quick_trial_fee.setText(entity.data.quick_trial_fee+"元");
                       platform_management_fee .setText(entity.data.platform_management_fee+"元");
                       user_management_fee.setText(entity.data.user_management_fee+"元");
                       // Only this branch sets the collection fee, so for type "1" that view keeps
                       // whatever text the layout gives it.
                       collection_of_channel_fee.setText(entity.data.collection_of_channel_fee+"元");
                   }
                   interest.setText(entity.data.interest+"元");
                   // The coupon is shown as a deduction: a coupon of 20 reads "-20元".
                   coupon.setText("-"+entity.data.coupon+"元");
                   should_paid_amount.setText(entity.data.should_paid_amount+"元");
                   loan_end_time.setText(entity.data.loan_end_time);
                   // Both links stay null until borrowinfo returns an ok response; until then
                   // onclick opens the loanagreement pages.
                   pdf_borrow=entity.data.pdf_borrow;
                   pdf_consult=entity.data.pdf_consult;
               }else {
                   // On a non-ok response only the server message is shown; no view or link field
                   // is changed.
                   showToast(entity.msg);
               }
           }
       });

    }

    /**
     * Each button handles its own document: view_contract uses pdf_borrow and view_contract2 uses
     * pdf_consult.
     */
    @OnClick({R.id.view_contract,R.id.view_contract2})
    void onclick(View v) {
        switch (v.getId()) {
            case R.id.view_contract:
                // The last three characters decide the route. A link ending in "pdf" or "PDF"
                // (e.g. "x/a.pdf" gives "pdf") opens the PDF screen. Any other ending, including
                // "Pdf", fetches a web link from loanagreement instead, as does a missing link.
                String suffix=pdf_borrow==null||pdf_borrow.length()<3?"":pdf_borrow.substring(pdf_borrow.length()-3,pdf_borrow.length());
                if (suffix.equals("pdf")||suffix.equals("PDF")){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", pdf_borrow);
                    readyGo(DownLoadPdfActivity.class,bundle);
                }else{
                    showProgressDialog();
                    // The fallback asks the server for an agreement page and opens it in
                    // WebViewActivity with the returned title and link; a non-ok response just
                    // closes the dialog with no message.
                    Api.loanagreement(new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            hideProgressDialog();
                            showToast("请求失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            hideProgressDialog();
                            WebViewDataEntity entity=AbGsonUtil.json2Bean(responseString,WebViewDataEntity.class);
                            if (entity.isOk()){
                                final Bundle bundle = new Bundle();
                                bundle.putString("BUNDLE_KEY_TITLE", entity.data.title);
                                bundle.putString("BUNDLE_KEY_URL", entity.data.link);
                                readyGo(WebViewActivity.class,bundle);
                            }
                        }
                    });
                }

                break;

            // The same suffix rule as above, applied to pdf_consult, except that a PDF opens
            // DownLoadPdf2Activity.
            case R.id.view_contract2:
                String suffix2=pdf_consult==null||pdf_consult.length()<3?"":pdf_consult.substring(pdf_consult.length()-3,pdf_consult.length());
                if (suffix2.equals("pdf")||suffix2.equals("PDF")){

                    Bundle bundle = new Bundle();
                    bundle.putString("url", pdf_consult);
                    readyGo(DownLoadPdf2Activity.class,bundle);

                } else{
                    showProgressDialog();
                    Api.loanagreement(new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            hideProgressDialog();
                            showToast("请求失败");
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            hideProgressDialog();
                            WebViewDataEntity entity=AbGsonUtil.json2Bean(responseString,WebViewDataEntity.class);
                            if (entity.isOk()){
                                final Bundle bundle = new Bundle();
                                // Unlike the borrow branch, the title here is fixed and the URL is
                                // consult_link from the same loanagreement response.
                                bundle.putString("BUNDLE_KEY_TITLE", "咨询协议");
                                bundle.putString("BUNDLE_KEY_URL", entity.data.consult_link);
                                readyGo(WebViewActivity.class,bundle);
                            }
                        }
                    });
                }

                break;
        }
    }

}
