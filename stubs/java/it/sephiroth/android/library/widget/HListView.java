// Stand-in for it.sephiroth.android.library.widget.HListView (sephiroth HListView library), a
// small working replacement: a horizontally scrolling row of the adapter's views that is rebuilt
// when the adapter's data changes; tapping an item calls the item click listener.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout m_row;
    private ListAdapter m_adapter;

    private final DataSetObserver m_observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        m_row = new LinearLayout(context);
        m_row.setOrientation(LinearLayout.HORIZONTAL);
        addView(m_row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return m_adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (m_adapter != null) {
            m_adapter.unregisterDataSetObserver(m_observer);
        }
        m_adapter = adapter;
        if (m_adapter != null) {
            m_adapter.registerDataSetObserver(m_observer);
        }
        fillRow();
    }

    /** Asks the adapter for each item's view, handing back the old view at that place to reuse. */
    private void fillRow() {
        int count = m_adapter == null ? 0 : m_adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < m_row.getChildCount() ? m_row.getChildAt(i) : null;
            View view = m_adapter.getView(i, old, m_row);
            if (view != old) {
                if (old != null) {
                    m_row.removeViewAt(i);
                }
                m_row.addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(v -> performItemClick(v, position, m_adapter.getItemId(position)));
        }
        while (m_row.getChildCount() > count) {
            m_row.removeViewAt(count);
        }
    }
}
