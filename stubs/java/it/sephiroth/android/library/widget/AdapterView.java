// Stand-in for it.sephiroth.android.library.widget.AdapterView (sephiroth HListView library):
// the base of HListView, holding the item click listener. Here it is built on
// HorizontalScrollView, since its only subclass is a horizontal list.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener m_itemClickListener;

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        m_itemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id) {
        if (m_itemClickListener == null) {
            return false;
        }
        m_itemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
