/*
 * Wraps the holder of one RecyclerView row. It finds child views by id and caches them, and its
 * setters return the helper so calls can be chained.
 */
package com.dalsarix.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * One row of a RecyclerAdapter: wraps its ViewHolder and caches its child views by id.
 */
public class RecyclerAdapterHelper {

    private final RecyclerView.ViewHolder holder;
    /**
     * Maps view id to child view; entries live as long as the holder does.
     */
    private final SparseArray<View> views = new SparseArray<>();

    RecyclerAdapterHelper(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    RecyclerView.ViewHolder getViewHolder() {
        return holder;
    }

    /**
     * The child view with the given id, typed as the caller needs, or null if the row has none.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // Only views that were found are cached, so a missing id is searched again on each
            // call.
            view = holder.itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // The cast is unchecked; a wrong target type throws ClassCastException at the caller.
        return (V) view;
    }

    public View getItemView() {
        return holder.itemView;
    }

    /**
     * The holder's position in the current layout.
     */
    public int getLayoutPosition() {
        // This is RecyclerView's layout position, which can differ from the adapter position while
        // updates are still pending.
        return holder.getLayoutPosition();
    }

    public RecyclerAdapterHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public RecyclerAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        // Throws NullPointerException when the row has no view with this id.
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
