/*
 * Shows history orders in the shared list adapter. Each row gets the title, the amount with a yuan
 * sign, the status name coloured as the item asks, and the renewal count.
 */
package com.dravadex.xyhs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalsarix.adapter.Adapter;
import com.dalsarix.adapter.AdapterHelper;
import com.dravadex.xyhs.R;
import com.dravadex.xyhs.entity.RecycleRecordEntity.RecycleRecord.HistoryOrderBean;

import java.util.List;

/**
 * 回收记录：历史订单列表
 */
public class RecyclingRecordsAdapter extends Adapter<HistoryOrderBean> {

    public RecyclingRecordsAdapter(Context context, List<HistoryOrderBean> list) {
        super(context, R.layout.item_recycling_records);
        // The list is copied into the adapter, and a null list leaves it empty.
        addAll(list);
    }

    @Override
    protected void convert(AdapterHelper helper, HistoryOrderBean item) {
        // Every setText here needs the matching view in item_recycling_records, or it throws.
        helper.setText(R.id.tv_record_title, item.getTitle())
                .setText(R.id.tv_record_amount, "￥" + item.getAmount())
                .setText(R.id.tv_record_status, item.getStatus_name())
                .setText(R.id.tv_record_renew, "续租" + item.getRenewCount() + "次");
        TextView status = helper.getView(R.id.tv_record_status);
        // An empty or null colour falls back to the gray resource. Any other value must be a
        // string Color.parseColor accepts, such as #RRGGBB.
        status.setTextColor(TextUtils.isEmpty(item.getStatus_name_color())
                ? context.getResources().getColor(R.color.text_gray) : Color.parseColor(item.getStatus_name_color()));
    }
}
