/*
 * Binds a list of log entries to rows showing a formatted date, a description and a signed amount.
 * Amounts are printed with locale grouping separators and coloured by sign.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.LogInfo;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;

public class LogListAdapter extends BaseAdapter {
    private Context m_context;
    private LayoutInflater m_layoutInflater;
    private ArrayList<LogInfo> m_arrLogInfo;

    public LogListAdapter(Context p_context, ArrayList<LogInfo> p_arrLogInfo) {
        m_context = p_context;
        m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_arrLogInfo = p_arrLogInfo;
    }

    @Override
    public int getCount() {
        return m_arrLogInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return m_arrLogInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled; the date, content, amount and colour are all overwritten on every
        // bind, so nothing from an earlier entry survives.
        if(convertView == null) {
            convertView = m_layoutInflater.inflate(R.layout.item_pc_log, parent, false);
        }

        LogInfo logInfo = m_arrLogInfo.get(position);

        TextView txtDate = (TextView) convertView.findViewById(R.id.logitem_txt_date);
        TextView txtContent = (TextView) convertView.findViewById(R.id.logitem_txt_content);
        TextView txtValue = (TextView) convertView.findViewById(R.id.logitem_txt_value);

        txtDate.setText(Util.convertDateFormat(logInfo.date));
        txtContent.setText(logInfo.content);
        // With default-locale grouping, 1234567 shows as 1,234,567 and -500 as -500.
        txtValue.setText(String.format("%,d", logInfo.value));
        // Zero counts as non-negative and is shown in blue; only values below zero are red.
        if(logInfo.value >= 0)
            txtValue.setTextColor(m_context.getResources().getColor(R.color.text_blue_color));
        else
            txtValue.setTextColor(m_context.getResources().getColor(R.color.text_red_color_1));

        return convertView;
    }
}
