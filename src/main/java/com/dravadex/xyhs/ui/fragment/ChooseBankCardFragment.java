/*
 * Shows the user's bank cards as a full-width dialog anchored to the bottom of the screen, in a
 * list that always ends with one extra row for adding a card. The cards come in through
 * newInstance and are drawn in onViewCreated. Each time an EventBus event with code 4 arrives, the
 * list is fetched again through Api.banklist and redrawn. Tapping a card hands its id and details
 * to the hosting activity's ChooseBankCallBack and closes the dialog, while tapping the last row
 * asks the activity to add a card. onDestroy undoes the bus registration made in onCreate and
 * clears the static instance and the card data.
 */
package com.dravadex.xyhs.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dream.library.eventbus.EventCenter;
import com.dream.library.utils.AbGsonUtil;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalsarix.adapter.RecyclerAdapter;
import com.dalsarix.adapter.RecyclerAdapterHelper;
import com.dravadex.xyhs.APP;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.entity.MyBankCardEntity;
import com.dravadex.xyhs.http.Api;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择银行卡
 */

public class ChooseBankCardFragment extends DialogFragment
{
    /**
     * Holds the most recently created instance; each newInstance call overwrites it and onDestroy
     * sets it back to null.
     */
    private static ChooseBankCardFragment chooseBankCardFragment;
    private RecyclerView mRecyclerView;
    /**
     * Only checked against null in onViewCreated: any non-null value shows the title 选择银行卡 (choose
     * bank card), and null shows 选择到账银行卡 (choose receiving bank card).
     */
    String type;
    /**
     * Cards passed in by newInstance; its list fills the adapter when the view is created, and
     * null leaves only the add row.
     */
    MyBankCardEntity.MyBankCard myBankCardData;
    private TextView tv_bank;

    /**
     * Stores the cards on a new instance and leaves type null, so the second title text is shown.
     */
    public static ChooseBankCardFragment newInstance(MyBankCardEntity.MyBankCard myBankCardData)
    {
        chooseBankCardFragment = new ChooseBankCardFragment();
        chooseBankCardFragment.myBankCardData = myBankCardData;
        return chooseBankCardFragment;
    }

    /**
     * Same as the one-argument form, but also sets type, which switches the dialog title.
     */
    public static ChooseBankCardFragment newInstance(MyBankCardEntity.MyBankCard myBankCardData, String type)
    {
        chooseBankCardFragment = new ChooseBankCardFragment();
        chooseBankCardFragment.myBankCardData = myBankCardData;
        chooseBankCardFragment.type = type;
        return chooseBankCardFragment;
    }

    /**
     * Set only in onAttach, and only when the activity implements ChooseBankCallBack; while it is
     * null, tapping a card just dismisses and tapping the add row does nothing.
     */
    private ChooseBankCallBack mCallBack;

    /**
     * Implemented by the hosting activity. A card tap calls both onChooseCompleted forms in turn,
     * the short one first, and onAddBank is called for the trailing row.
     */
    public interface ChooseBankCallBack
    {
        void onChooseCompleted(String id);

        void onChooseCompleted(String id, String url, String name, String number);

        void onAddBank();
    }

    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);
        if (context instanceof ChooseBankCallBack)
        {
            this.mCallBack = (ChooseBankCallBack) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_choose_bark, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Drops the dialog title bar; the zero theme argument keeps the default theme for that
        // style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Paired with the unregister in onDestroy, so events with code 4 can refresh the list for
        // the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Stretches the dialog to the full display width, keeps its current height and pins it to
        // the bottom edge with the pop_downup_anim window animation.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setLayout(dm.widthPixels, lp.height);
        window.setWindowAnimations(R.style.pop_downup_anim);
        window.setGravity(Gravity.BOTTOM);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        tv_bank = view.findViewById(R.id.tv_bank);
        if (type != null)
        {
            tv_bank.setText("选择银行卡");
        } else
        {
            tv_bank.setText("选择到账银行卡");
        }
        this.mRecyclerView = view.findViewById(R.id.mRecyclerView);
        view.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        // The null item is the add-card row. It is appended after the cards so that it always sits
        // at the last position, which the adapter uses to tell it apart.
        if (myBankCardData == null)
        {
            mAdapter.add(null);
        } else
        {
            mAdapter.replaceAll(myBankCardData.list);
            mAdapter.add(null);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clearing the static reference keeps the destroyed dialog from being held after it is
        // gone.
        chooseBankCardFragment = null;
        myBankCardData = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventCenter<Object> eventCenter)
    {
        if (eventCenter != null)
        {
            int eventCode = eventCenter.getEventCode();
            // a bank card was added: reload the list
            if (eventCode == 4)
            {
                // A failed request leaves the current list as it is, since onFailure does nothing.
                Api.banklist(APP.getToken(), new TextHttpResponseHandler()
                {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
                    {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString)
                    {
                        MyBankCardEntity myBankCardEntity = AbGsonUtil.json2Bean(responseString, MyBankCardEntity.class);
                        if (myBankCardEntity.isOk())
                        {
                            // With no data from the server, the list is emptied and only the add
                            // row is put back; otherwise the new cards replace the old ones and
                            // the add row is appended again.
                            if (myBankCardEntity.data == null)
                            {
                                mAdapter.clear();
                                mAdapter.add(null);
                            } else
                            {
                                mAdapter.replaceAll(myBankCardEntity.data.list);
                                mAdapter.add(null);
                            }

                            mRecyclerView.setAdapter(mAdapter);
                        }
                    }
                });
            }

        }
    }

    /**
     * Built with the application context when the fragment is constructed, so it exists before
     * onViewCreated attaches it. The last position always holds the null add-card item.
     */
    private RecyclerAdapter<MyBankCardEntity.MyBankCard.ListBean> mAdapter = new RecyclerAdapter<MyBankCardEntity.MyBankCard.ListBean>(APP.getInstance(), new int[]{R.layout.item_loan_add_brak})
    {
        @Override
        protected void convert(final RecyclerAdapterHelper helper, final MyBankCardEntity.MyBankCard.ListBean item)
        {
            // The last row carries the null item, so its fields are not read and only card rows
            // get an icon and label. For a card number such as ****1234, the label shows the bank
            // name followed by (1234).
            if (helper.getLayoutPosition() != mAdapter.getSize() - 1)
            {
                ImageView icon = helper.getView(R.id.icon);
                // Falls back to icon_huankuan when the image cannot be loaded.
                Glide.with(ChooseBankCardFragment.this).load(item.image).error(R.drawable.icon_huankuan).into(icon);
                item.card_number.replace("*","").trim();
                helper.setText(R.id.tv_bank, item.bank_name + "(" + item.card_number.replace("*","").trim() + ")");
            }
            helper.getItemView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read when the tap happens, so the last-row check uses the
                    // list size at that moment.
                    if (helper.getLayoutPosition() == mAdapter.getSize() - 1)
                    {
                        if (mCallBack != null)
                        {
                            mCallBack.onAddBank();
                        }
                    } else
                    {
                        if (mCallBack != null)
                        {
                            mCallBack.onChooseCompleted(item.id);
                            // The full form passes card_number as received, asterisks included,
                            // unlike the label shown in the row.
                            mCallBack.onChooseCompleted(item.id, item.image, item.bank_name, item.card_number);
                        }
                        // This form of dismiss does not throw if the activity has already saved
                        // its state.
                        dismissAllowingStateLoss();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder holder = null;

            // viewType is the row position, because getItemViewType returns it, so the last
            // position gets the add-card layout and every other position gets the card layout.
            // With two cards, positions 0 and 1 use item_loan_bank and position 2 uses
            // item_loan_add_brak.
            if (viewType == getSize() - 1)
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loan_add_brak, parent, false);
                holder = new RecyclerView.ViewHolder(v)
                {
                };
            } else
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loan_bank, parent, false);
                holder = new RecyclerView.ViewHolder(v)
                {
                };
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Returning the position gives every row its own view type, which lets
            // onCreateViewHolder tell the last row apart.
            return position;
        }
    };
}
