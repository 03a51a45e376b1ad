/*
 * Shows the user's bank cards in a list and lets them unbind one card at a time. initData fetches
 * the list with the app token and hands it to BankAdapter.replaceAll. Each row's unbind view opens
 * a shared bottom dialog; its confirm action removes the row and sends the card id through
 * delBank. A successful delete calls initData again, so the list is reloaded from the server. The
 * adapter, the dialog and delList are activity fields shared with the inner classes.
 */
package com.dravadex.xyhs.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dream.library.utils.AbGsonUtil;
import com.dream.library.utils.ListUtils;
import com.dream.library.utils.annotation.annotation.ViewInject;
import com.dream.library.utils.annotation.annotation.event.OnClick;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.base.BaseActivity;
import com.dravadex.xyhs.entity.BaseEntity;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class BankCardManagerActivity extends BaseActivity {
    @ViewInject(R.id.im_back)
    View im_back;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.bank_cards)
    ListView bank_cards;
    /**
     * Single adapter instance; row click code reaches it through the outer class to drop an
     * unbound card.
     */
    private BankAdapter bankAdapter;
    /**
     * Created on the first showDialog call and reused afterwards; stays null until a row's unbind
     * view is clicked.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_bank_card_manager;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        im_back.setVisibility(View.VISIBLE);
        setTopTitle("管理银行卡");
        bankAdapter = new BankAdapter();
        bank_cards.setAdapter(bankAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Also called with a null Bundle after a successful delete, so this method must not rely
        // on savedInstanceState.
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
                // A non-ok reply shows the server message and leaves the current rows as they are;
                // an ok reply with null data keeps the rows too, but shows no message.
                if (myBankCardEntity.isOk()) {
                    if (myBankCardEntity.data != null) {
                        bankAdapter.replaceAll(myBankCardEntity.data.list);
                    }
                } else {
                    showToast(myBankCardEntity.msg);
                }
            }
        });

    }

    /**
     * Reused buffer for the ids to delete; it is cleared before each use so only the current
     * card's id is sent.
     */
    List<String> delList = new ArrayList<>();

    private void delBank(List<String> cardId) {
        showNonCancelableProgressDialog();
        // ListUtils.join turns the ids into one comma-separated string, e.g. ["17"] gives "17" and
        // ["3", "5"] gives "3,5".
        Api.bankdel(APP.getToken(), ListUtils.join(cardId, ","), new TextHttpResponseHandler() {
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
                    // Reloads from the server so the list matches the backend after the row was
                    // already removed locally.
                    initData(null);
                } else {
                    showToast(baseEntity.msg);
                }
            }
        });
    }

    @OnClick({R.id.im_back, R.id.tv_cancel, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_cancel:
                // Reached from the dialog's cancel view, which showDialog wires to this method, so
                // dialog is already non-null by then.
                dialog.dismiss();
                break;
            default:
        }
    }

    private void showDialog(View.OnClickListener onClickListener) {
        // Built once; the cancel listener is set only at creation because it never changes between
        // cards.
        if (dialog == null) {
            dialog = new Dialog(mContext);
            View view = getLayoutInflater().inflate(R.layout.dialog_bank_del, null);
            View tv_cancel = view.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the activity's onClick so the tv_cancel case there handles the
                    // dismissal.
                    BankCardManagerActivity.this.onClick(v);
                }
            });
            dialog.setContentView(view);
        }
        dialog.show();
        // Window settings are reapplied on each show: anchored to the bottom, full width, height
        // wrapping the content, with a transparent background so only the layout's own views are
        // visible.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View decorView = window.getDecorView();
        // The confirm listener is replaced on every call so it acts on the card whose unbind view
        // opened the dialog, even though the dialog itself is reused.
        View tv_confirm = decorView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(onClickListener);
    }

    /**
     * Holds its own copy of the rows; replaceAll and removeItem are the only ways it changes, and
     * both refresh the ListView.
     */
    private class BankAdapter extends BaseAdapter {
        List<MyBankCardEntity.MyBankCard.ListBean> listBeans = new ArrayList<>();

        @Override
        public int getCount() {
            return listBeans.size();
        }

        @Override
        public MyBankCardEntity.MyBankCard.ListBean getItem(int position) {
            return listBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across replaceAll or
            // removeItem.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row gets a ViewHolder that tags the view with itself, so getTag below yields
            // the holder for both new and recycled views.
            if (convertView == null) {
                convertView = new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_manager_bank, parent, false)).root;
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.bindData(getItem(position));
            return convertView;
        }

        public void replaceAll(List<MyBankCardEntity.MyBankCard.ListBean> listBeans) {
            // Clears, then copies, so the adapter never shares the caller's list; later changes to
            // the passed list do not show.
            this.listBeans.clear();
            this.listBeans.addAll(listBeans);
            notifyDataSetChanged();
        }

        public void removeItem(MyBankCardEntity.MyBankCard.ListBean listBean) {
            // List.remove drops the first element equal to listBean, compared by identity unless
            // ListBean overrides equals.
            listBeans.remove(listBean);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        View root;
        ImageView iv_manager_card;
        TextView tv_bank_num;
        TextView tv_unBind;

        ViewHolder(View root) {
            root.setTag(this);
            this.root = root;
            iv_manager_card = root.findViewById(R.id.iv_manager_card);
            tv_bank_num = root.findViewById(R.id.tv_bank_num);
            tv_unBind = root.findViewById(R.id.tv_unBind);
        }

        void bindData(final MyBankCardEntity.MyBankCard.ListBean data) {
            Glide.with(mContext).load(data.image).error(R.drawable.icon_huankuan).into(iv_manager_card);
            // Shows the bank name with the last four digits, e.g. bank_name "Bank A" and
            // card_number "6222021234567890" give "Bank A(7890)"; card_number needs at least four
            // characters for the substring.
            tv_bank_num.setText(data.bank_name + "(" + data.card_number.substring(data.card_number.length() - 4, data.card_number.length()) + ")");
            tv_unBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row disappears and the dialog closes before the server answers;
                            // a successful reply then reloads the whole list.
                            bankAdapter.removeItem(data);
                            dialog.dismiss();
                            delList.clear();
                            delList.add(data.id);
                            delBank(delList);
                        }
                    });

                }
            });
        }
    }
}
