/*
 * Feeds a spinner with room names from a list the caller owns. The closed spinner shows the
 * selected name inside the txt_room_name view of a custom layout. The open list uses the
 * platform's single-text dropdown row and colours a name red when it contains either of two count
 * substrings. Item ids are positions, and only one view type is used.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 방 이름 목록 표시를 위한 스피너 어댑터
 *
 */
public class RoomNamesListAdapter implements SpinnerAdapter {
    private ArrayList<String> m_lstRoomNames;
    private LayoutInflater m_layoutInflater;
    private GogotalkApplication m_app;

    public RoomNamesListAdapter(Context p_context, ArrayList<String> p_lstRoomNames) {
        m_app = (GogotalkApplication) p_context.getApplicationContext();
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(p_context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, so getData and every getter see later changes the caller
        // makes to it.
        m_lstRoomNames = p_lstRoomNames;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row_v = convertView;
        if (row_v == null) {
            // The root of the platform dropdown layout is itself a TextView, which is why the row
            // is cast directly below.
            row_v = m_layoutInflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        String room_name = m_lstRoomNames.get(position);

        TextView label = (TextView) row_v;
        label.setText(room_name);
        // Black is set in the other branch so that a recycled row that was red gets reset.
        if(room_name.contains("50명") || room_name.contains("51명")) {
            label.setTextColor(Color.RED);
        } else {
            label.setTextColor(Color.BLACK);
        }

        return row_v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row_v = convertView;
        if (row_v == null) {
            row_v = m_layoutInflater.inflate(R.layout.spinner_center_item, parent, false);
        }

        String room_name = m_lstRoomNames.get(position);
        // Unlike the dropdown row, this layout holds the label as a child view, so it has to be
        // looked up by id.
        TextView label = (TextView)(row_v.findViewById(R.id.txt_room_name));
        label.setText(room_name);

        return row_v;
    }

    public List<? extends String> getData() {
        // Returns the same list instance the constructor received, not a copy.
        return m_lstRoomNames;
    }

    @Override
    public int getCount() {
        return m_lstRoomNames.size();
    }

    @Override
    public Object getItem(int i) {
        return m_lstRoomNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it changes when names are inserted or removed.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match getItemViewType, which reports type 0 for every position.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }
}
