/*
 * Belongs to a single ListView row and keeps it across recycling. Lookups by id are cached, and
 * the setters return the helper so convert can chain calls.
 */
package com.dalsarix.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * One row of an Adapter: its view, its current position and a cache of its child views by id.
 */
public class AdapterHelper {

    private final View itemView;
    /**
     * Maps view id to child view, so findViewById runs once per id for the life of the row.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private int position;

    AdapterHelper(View itemView) {
        this.itemView = itemView;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * The child view with the given id, typed as the caller needs, or null if the row has none.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        // Only ids that were found are cached, so a missing id is searched for again on every
        // call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        // The cast is unchecked; asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (V) view;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The position this row was last bound to.
     */
    public int getPosition() {
        return position;
    }

    public AdapterHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        // If the row has no view with this id, getView returns null and this call throws
        // NullPointerException.
        view.setText(text);
        return this;
    }

    public AdapterHelper setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }
}
