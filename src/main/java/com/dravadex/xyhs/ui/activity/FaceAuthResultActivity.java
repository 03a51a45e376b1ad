/*
 * Shows the outcome of the face comparison step in a multi-step identity verification, and lets
 * the user continue, retry or give up. The comparison response JSON arrives in the "data" extra.
 * initData resets the shared AllCompareInfp held by the CollectInfoInstance singleton, parses the
 * response into it, stores it back, and then picks the success or failure panel. Continuing saves
 * the ID_AUTH step on the server before moving on to mobile verification. The back arrow and the
 * hardware back key both open the same confirmation dialog, which can close the whole chain of
 * verification activities.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adorkable.iosdialog.AlertDialog;
import com.dream.library.utils.AbAppManager;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.http.Api;
import com.dravadex.xyhs.ui.view.drabetec.bean.AllCompareInfp;
import com.dravadex.xyhs.ui.view.drabetec.bean.CollectInfoInstance;
import com.dravadex.xyhs.ui.view.drabetec.bean.EnumInstance;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceAuthResultActivity extends BaseActivity {


    @ViewInject(R.id.ll_success)
    LinearLayout ll_success;
    @ViewInject(R.id.ll_error)
    LinearLayout ll_error;
    @ViewInject(R.id.im)
    ImageView im;
    @ViewInject(R.id.tv_message)
    TextView tv_message;
    @ViewInject(R.id.im_back)
    ImageButton im_back;

    /**
     * Shared comparison record taken from CollectInfoInstance in initData; _ParseCompareResult
     * fills it and writes it back to the singleton.
     */
    private AllCompareInfp mAllCompareInfo;
    /**
     * Raw comparison response JSON, copied from the "data" extra by getBundleExtras and parsed in
     * initData.
     */
    private String json;

    @OnClick({R.id.tv_next, R.id.bt_chongxin, R.id.bt_deatil, R.id.im_back})
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                showProgressDialog();
                // Records the ID_AUTH step as done for the current token; only an ok response
                // advances, otherwise the server message is toasted and the user stays on this
                // screen.
                Api.saveAuth(APP.getToken(), Api.AUTH_STEP.ID_AUTH, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // A failed request only dismisses the progress dialog and leaves the
                        // screen unchanged, so the user can tap next again.
                        hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        hideProgressDialog();
                        BaseEntity baseEntity = AbGsonUtil.json2Bean(responseString, BaseEntity.class);
                        if (baseEntity.isOk()) {
                            readyGo(MoblieAuthActivity.class);
                            // Closes the earlier FaceAuthReadyActivity as well as this screen, so
                            // the face steps are no longer on the stack behind mobile
                            // verification.
                            AbAppManager.getAbAppManager().finishActivity(FaceAuthReadyActivity.class);
                            finish();
                        } else {
                            showToast(baseEntity.msg);
                        }
                    }
                });


                break;
            case R.id.bt_chongxin:
                // Retry only finishes this result screen, returning to whichever activity is below
                // it.
                finish();
                break;
            case R.id.bt_deatil:
                readyGo(FaceAuthDeatilActivity.class);
                break;
            case R.id.im_back:
                showGiveUpDialog();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled; returning true consumes it, so the default
        // back handling, which would leave without asking, never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showGiveUpDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void showGiveUpDialog(){
        new AlertDialog(mContext).builder()
                .setMsg("是否要放弃验证？")
                .setTitle("提示")
                .setPositiveButton("放弃验证", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Giving up asks AbAppManager to close every listed activity of the
                        // verification flow, from ID card capture through bank card setup and
                        // including this one; finish() below then ends this activity directly as
                        // well.
                        AbAppManager.getAbAppManager().finishActivity(IdCardAuthActivity.class, IdCardCameraActivity.class, FaceAuthReadyActivity.class, FaceAuthActivity.class, FaceAuthBodyCheckActivity.class , FaceAuthResultActivity.class,FaceAuthDeatilActivity.class, MoblieAuthActivity.class, EmerContactActivity.class, SetBankCardActivity.class);
                        finish();
                    }
                })
                .setNegativeButton("继续验证", new View.OnClickListener() {
                    // The listener does nothing of its own, so choosing to continue leaves the
                    // user on this screen with the flow unchanged.
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }
    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_faceauth_result;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("真人验证");
        im_back.setVisibility(View.VISIBLE);
        // Labels this screen as step 2 of the six-step verification flow in the title bar.
        setRightTitle("2/6");
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        super.getBundleExtras(extras);
        json = extras.getString("data");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The record must be cleared before parsing, because _ParseCompareResult only ever sets
        // the success code and never resets it. Without the reset, a success left from an earlier
        // attempt would still show.
        mAllCompareInfo = CollectInfoInstance.getInstance().getAllCompareInfo();
        mAllCompareInfo.clearResult();
        _ParseCompareResult(json);


        // The outcome is read back from the shared record rather than from the parse return value;
        // if parsing threw, the record keeps whatever clearResult left.
        showAuthResult(mAllCompareInfo.getiCompareSucess(), mAllCompareInfo.getStrCompareResult());
    }

    private void showAuthResult(int iReturnCode, String info) {
        // Only an exact RT_Success code counts as success; any other value shows the failure
        // panel.
        if (iReturnCode == EnumInstance.RT_Success) {
            // On success, the ID number and name held in CollectInfoInstance are copied into the
            // app-wide APP fields.
            APP.setIDCard(CollectInfoInstance.getInstance().getIdcard());
            APP.setName(CollectInfoInstance.getInstance().getName());
            ll_success.setVisibility(View.VISIBLE);
            ll_error.setVisibility(View.GONE);
            im.setBackgroundResource(R.drawable.icon_zhenzaiyanzhen);
            tv_message.setText("恭喜你，验证成功");

        } else {
            ll_success.setVisibility(View.GONE);
            ll_error.setVisibility(View.VISIBLE);

            im.setBackgroundResource(R.drawable.icon_shibai);
            tv_message.setText("很抱歉，验证失败");

        }
    }

    /**
     * Fills mAllCompareInfo from a response shaped as {data:{result:{response_l1, response_l2,
     * response_l3:{code, info}}}, info}. Each level's code and info are stored when present, and
     * each code equal to RT_Success adds one to passed. Example: codes RT_Success, RT_Success and
     * any other value give passed 2, so success is not set. A missing data or result object skips
     * the checks but still copies the top-level info.
     */
    private boolean _ParseCompareResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data")) {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("result")) {
                    int passed = 0;
                    JSONObject responses = data.getJSONObject("result");
                    if (responses.has("response_l1")) {
                        JSONObject detail = responses.getJSONObject("response_l1");
                        if (detail.has("code")) {
                            mAllCompareInfo.setResponse_l1_code(detail.getInt("code"));
                            if (detail.getInt("code") == EnumInstance.RT_Success)
                                passed++;
                        }
                        if (detail.has("info"))
                            mAllCompareInfo.setResponse_l1_info(detail.getString("info"));
                    }
                    if (responses.has("response_l2")) {
                        JSONObject detail = responses.getJSONObject("response_l2");
                        if (detail.has("code")) {
                            mAllCompareInfo.setResponse_l2_code(detail.getInt("code"));
                            if (detail.getInt("code") == EnumInstance.RT_Success) {
                                passed++;
                            }
                        }
                        if (detail.has("info"))
                            mAllCompareInfo.setResponse_l2_info(detail.getString("info"));
                    }
                    if (responses.has("response_l3")) {
                        JSONObject detail = responses.getJSONObject("response_l3");
                        if (detail.has("code")) {
                            mAllCompareInfo.setResponse_l3_code(detail.getInt("code"));
                            if (detail.getInt("code") == EnumInstance.RT_Success) {
                                passed++;
                            }
                        }
                        if (detail.has("info"))
                            mAllCompareInfo.setResponse_l3_info(detail.getString("info"));
                    }
                    // A missing level or a missing code can never add to passed, so it counts as a
                    // failure here.
                    if (passed == 3) {
                        // 三层验证通过
                        mAllCompareInfo.setiCompareSucess(EnumInstance.RT_Success);
                    }
                }
            }

            if (jsonObject.has("info"))
                mAllCompareInfo.setStrCompareResult(jsonObject.getString("info"));

            // Writing back is skipped when a JSONException is thrown, for example when a key holds
            // a non-object value; false is then returned and the top-level info is not copied
            // either.
            CollectInfoInstance.getInstance().setAllCompareInfo(mAllCompareInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
