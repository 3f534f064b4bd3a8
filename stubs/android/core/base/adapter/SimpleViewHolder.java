package core.base.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for core.base.adapter.SimpleViewHolder (not served by the registry): a row's view with
 * its child views looked up once by id.
 */
public class SimpleViewHolder<T> {
    private final View view;
    private final SparseArray<View> views = new SparseArray<>();

    public SimpleViewHolder(View view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getCastView() {
        return (V) view;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            views.put(id, child);
        }
        return (V) child;
    }

    public void setText(int id, CharSequence text) {
        this.<TextView>getView(id).setText(text);
    }

    public void setImageResource(int id, int resId) {
        this.<ImageView>getView(id).setImageResource(resId);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
