/*
 * Keeps its own list of items and turns each position into a row view. getView finds the
 * AdapterHelper stored in a recycled row's tag, or inflates a new row and tags it with a new
 * helper. It then records the position on the helper and passes the helper and item to the
 * subclass's convert, which returns the row to the ListView. Only the add, remove and clear
 * methods below change the list.
 */
package com.dalsarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Each row is inflated from the first layout and bound by
 * convert through an AdapterHelper, which is kept in the row view's tag so a recycled row reuses
 * its looked-up child views. Every change to the items refreshes the list.
 */
public abstract class Adapter<T> extends BaseAdapter {

    protected final Context context;
    /**
     * getView only ever inflates index 0, so at least one id must be passed.
     */
    protected final int[] layoutResIds;
    protected final List<T> data = new ArrayList<>();

    public Adapter(Context context, int... layoutResIds) {
        this.context = context;
        this.layoutResIds = layoutResIds;
    }

    /**
     * Binds one row. helper.getPosition() is the row's position.
     */
    protected abstract void convert(AdapterHelper helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow its item when items are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterHelper helper = null;
        // A recycled row whose tag is not an AdapterHelper is ignored and a fresh row is inflated
        // instead.
        if (convertView != null) {
            Object tag = convertView.getTag(R.id.tag_adapter_helper);
            if (tag instanceof AdapterHelper) {
                helper = (AdapterHelper) tag;
            }
        }
        if (helper == null) {
            // Inflating with the parent's context keeps its theme; the adapter's context is used
            // only when no parent is given.
            Context inflateContext = parent != null ? parent.getContext() : context;
            View view = LayoutInflater.from(inflateContext)
                    .inflate(layoutResIds[0], parent, false);
            helper = new AdapterHelper(view);
            view.setTag(R.id.tag_adapter_helper, helper);
        }
        // Set before convert so helper.getPosition() matches the row being bound, not the position
        // it had before it was recycled.
        helper.setPosition(position);
        convert(helper, getItem(position));
        return helper.getItemView();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes the first item equal to the argument; if none matches, the list is unchanged but
        // the ListView is still told to refresh.
        data.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with a copy of the given list (null counts as empty), so two adapters
     * given the same list do not share it.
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
