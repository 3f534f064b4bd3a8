package core.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for core.base.adapter.FlexibleAdapter (not served by the registry): a ListView
 * adapter over its own copy of the items, whose rows the SimpleItemOperator makes and binds.
 */
public class FlexibleAdapter<T> extends BaseAdapter {
    private final SimpleItemOperator<T> operator;
    private final List<T> items = new ArrayList<>();

    public FlexibleAdapter(SimpleItemOperator<T> operator) {
        this.operator = operator;
    }

    /** Shows exactly these items, replacing the ones shown before. */
    public void display(List<? extends T> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = operator.createView(parent);
            convertView.setTag(new SimpleViewHolder<T>(convertView));
        }
        operator.bindViewData((SimpleViewHolder<T>) convertView.getTag(), items.get(position));
        return convertView;
    }
}
