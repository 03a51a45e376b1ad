/*
 * Lists the user's messages in a pull-to-refresh, load-more RecyclerView and opens a related
 * screen when a message is tapped. loadData fetches page mPage with the session token. It hands
 * the parsed list to onLoadDataSuccess, or reports onLoadDataFail. Each row shows a message's
 * title and content. A tap asks the server for that message's details, and Details uses the
 * returned scence code and available amount to decide whether to open another screen.
 */
package com.dravadex.xyhs.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dream.library.utils.AbGsonUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dalsarix.adapter.RecyclerAdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseRecyclerViewRefreshActivity;
import com.dravadex.xyhs.entity.MessageEntity;
import com.dravadex.xyhs.entity.MessageInfoEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

public class MessageListActivity extends BaseRecyclerViewRefreshActivity<MessageEntity.Message> {

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTopTitle("我的消息");
        setVisibleLeft(true);
        // initData is empty, so list contents arrive only through loadData, which the base class's
        // refresh and load-more handling is left to call.
        initPullRefreshAndLoadMore();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    @Override
    protected void initAdapter() {
        // Uses the application context and a single item layout. convert runs for each bound row
        // and attaches a fresh click listener that captures that row's item, so a tap always
        // refers to the message the row currently shows.
        mAdapter = new RecyclerAdapter<MessageEntity.Message>(APP.getInstance(), new int[]{R.layout.layout_message_item}) {
            @Override
            protected void convert(RecyclerAdapterHelper helper, final MessageEntity.Message item) {
                helper.setText(R.id.mTitle, item.title);
                helper.setText(R.id.tv_subject, item.content);
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message id and token identify the request. Each tap sends its own
                        // request.
                        Api.messageinfo(item.id, APP.getToken(), new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                hideProgressDialog();
                                showToast("请求失败");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                hideProgressDialog();
                                // A reply that is not ok shows the server's msg. An ok reply whose
                                // scence is null opens nothing.
                                MessageInfoEntity messageInfoEntity = AbGsonUtil.json2Bean(responseString, MessageInfoEntity.class);
                                if (messageInfoEntity.isOk()) {
                                    if (messageInfoEntity.data.scence != null){
                                        Details(messageInfoEntity.data.scence,messageInfoEntity.data.id,messageInfoEntity.data.user_avilable_amount);
                                    }
                                } else {
                                    showToast(messageInfoEntity.msg);
                                }
                            }
                        });
                    }
                });


            }
        };
    }

    /**
     * scence must be non-null, because every branch calls equals on it; the only caller checks for
     * null first. Matching uses exact strings, so for example "3" opens PromoteQuotaActivity but "
     * 3" or "03" match nothing. Codes "3", "4", "5" and "6" each pass the available amount under
     * the key "avilable_amount". Any other value, listed below or not, leaves the user on the
     * list.
     */
    private void Details(String scence,String id,String avilable_amount) {
        if (scence.equals("1") || scence.equals("2")) {


        } else if (scence.equals("3")) {
            Bundle bundle = new Bundle();
            bundle.putString("avilable_amount", avilable_amount);
            readyGo(PromoteQuotaActivity.class,bundle);

        } else if (scence.equals("4")) {
            Bundle bundle = new Bundle();
            bundle.putString("avilable_amount", avilable_amount);
            readyGo(PromoteQuotaActivity.class,bundle);

        }else if (scence.equals("5")) {
            Bundle bundle = new Bundle();
            bundle.putString("avilable_amount", avilable_amount);
            readyGo(PromoteQuotaActivity.class,bundle);

        }else if (scence.equals("6")) {
            Bundle bundle = new Bundle();
            bundle.putString("avilable_amount", avilable_amount);
            readyGo(PromoteQuotaActivity.class,bundle);

        }else if (scence.equals("7")) {


        }else if (scence.equals("8")) {

        }else if (scence.equals("9")) {

        }else if (scence.equals("10")) {

        }else if (scence.equals("11")) {

        }else if (scence.equals("12")) {


        }else if (scence.equals("13")) {

        }else if (scence.equals("14")) {


        }
        else if (scence.equals("15")) {


        }else if (scence.equals("16")) {


        }
    }

    @Override
    protected void loadData() {
        // mPage picks the page to fetch. Transport failure and a reply that is not ok go through
        // onLoadDataFail.
        Api.message(mPage, APP.getToken(), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    throwable) {
                onLoadDataFail();
                // A network failure shows a fixed failure toast, while a reply that is not ok
                // (below) shows the server's own msg. Both paths report onLoadDataFail.
                showToast("请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The whole body is parsed as a MessageEntity. isOk decides between handing data
                // to the base class and failing the load.
                MessageEntity baseEntity = AbGsonUtil.json2Bean(responseString, MessageEntity.class);
                if (baseEntity.isOk()) {
                    onLoadDataSuccess(baseEntity.data);
                } else {
                    onLoadDataFail();
                    showToast(baseEntity.msg);
                }
            }
        });
    }


}
