package core.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for core.base.adapter.SimpleItemOperator (an adapter library the registry does not
 * serve): knows a row's layout and binds one item into a row.
 */
public abstract class SimpleItemOperator<T> {
    private final int layoutId;

    public SimpleItemOperator(int layoutId) {
        this.layoutId = layoutId;
    }

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public abstract void bindViewData(SimpleViewHolder<T> holder, T data);
}
