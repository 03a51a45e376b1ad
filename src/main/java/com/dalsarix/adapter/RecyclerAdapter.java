/*
 * Feeds a RecyclerView from an owned list. onCreateViewHolder picks a layout from the view type,
 * inflates it, and tags the item view with a helper bound to the new holder. onBindViewHolder
 * finds that helper again, or makes one for holders it did not create, and passes it with the item
 * to convert. The mutators edit the list and call notifyDataSetChanged.
 */
package com.dalsarix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, which may contain nulls. Rows are bound by convert
 * through a RecyclerAdapterHelper kept in the item view's tag. Subclasses may override
 * onCreateViewHolder to return their own holders; a helper is then made on first bind. Every
 * change to the items refreshes the whole list.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    protected final int[] layoutResIds;
    protected final List<T> data = new ArrayList<>();

    public RecyclerAdapter(Context context, int... layoutResIds) {
        this.context = context;
        this.layoutResIds = layoutResIds;
    }

    /**
     * Binds one row. item may be null when null was added.
     */
    protected abstract void convert(RecyclerAdapterHelper helper, T item);

    /**
     * Inflates layoutResIds[viewType] when several layouts were given and viewType indexes one,
     * otherwise layoutResIds[0].
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Falls back to the first layout. For example, with ids {a, b}, viewType 1 picks b, while
        // viewType 5 or -1 picks a. Unless a subclass overrides getItemViewType, RecyclerView's
        // default returns 0, so a is used.
        int layout = layoutResIds[0];
        if (layoutResIds.length > 1 && viewType >= 0 && viewType < layoutResIds.length) {
            layout = layoutResIds[viewType];
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed to create
        // one.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setTag(R.id.tag_adapter_helper, new RecyclerAdapterHelper(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object tag = holder.itemView.getTag(R.id.tag_adapter_helper);
        RecyclerAdapterHelper helper;
        // The helper is reused only when it was made for this very holder. A holder created by an
        // overriding onCreateViewHolder has no tag, so it gets a helper on its first bind and
        // reuses it afterwards.
        if (tag instanceof RecyclerAdapterHelper
                && ((RecyclerAdapterHelper) tag).getViewHolder() == holder) {
            helper = (RecyclerAdapterHelper) tag;
        } else {
            helper = new RecyclerAdapterHelper(holder);
            holder.itemView.setTag(R.id.tag_adapter_helper, helper);
        }
        // The item is passed through as is, so convert must handle null entries.
        convert(helper, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns the same value as getItemCount, for callers outside RecyclerView.
     */
    public int getSize() {
        return data.size();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        // A null list adds nothing but still triggers a full refresh.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with a copy of the given list (null counts as empty).
     */
    public void replaceAll(List<T> items) {
        data.clear();
        addAll(items);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
