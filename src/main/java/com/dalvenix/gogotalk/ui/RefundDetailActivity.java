/*
 * Lists the user's past refund requests. initUI binds RefundListAdapter to m_lstRefund before
 * initData fetches the data from the server. The adapter holds the same list object, so
 * loadRefundData only clears it, appends the response and calls notifyDataSetChanged. Each row
 * shows request date, bank and account, requested and paid amounts, and a status label whose color
 * and paid-date display depend on the status code.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.refundInfo;
import com.dalvenix.gogotalk.net.Net;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RefundDetailActivity extends Activity implements View.OnClickListener {
    private ListView m_lvList;

    /**
     * Shared by reference with m_Adapter; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<refundInfo> m_lstRefund = new ArrayList<refundInfo>();
    private RefundListAdapter m_Adapter = null;

    private GogotalkApplication m_app = null;

    ImageView m_ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_detail);
        // FLAG_SECURE keeps the refund history out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        initUI();
        initData();
    }

    private void initUI() {
        m_ivClose = (ImageView)findViewById(R.id.close);
        m_ivClose.setOnClickListener(this);

        m_lvList = (ListView)findViewById(R.id.lv_list);
        m_Adapter = new RefundListAdapter(this, m_lstRefund);
        m_lvList.setAdapter(m_Adapter);
    }

    private void initData() {
        m_app = (GogotalkApplication)getApplicationContext();
        loadRefundData();
    }

    private void loadRefundData() {
        // Cleared before the request so a reload does not duplicate rows.
        m_lstRefund.clear();
        m_app.getNet().getRefundList(this, m_app.getMe().UserId, 1, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetRefundListResult w_result = (Net.GetRefundListResult)p_result;
                // Rows appear only after this callback runs; on failure the list stays empty and a
                // short toast shows the error.
                m_lstRefund.addAll(w_result.Refunds);
                m_Adapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                Toast.makeText(RefundDetailActivity.this, p_strErrorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.close) {
            finish();
        }
    }

    /**
     * ********************************************* 환급신청 내역 ************************************************
     */
    class RefundListAdapter extends BaseAdapter {
        private GogotalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<refundInfo> m_lstRefund;

        public RefundListAdapter(Context p_context, ArrayList<refundInfo> p_lstRefund) {
            m_app = (GogotalkApplication)p_context.getApplicationContext();
            m_layoutInflater = (LayoutInflater)p_context.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
            // Keeps the caller's list itself, so changes made by the activity show up after
            // notifyDataSetChanged.
            m_lstRefund = p_lstRefund;
        }

        @Override
        public int getCount() {
            return m_lstRefund.size();
        }

        @Override
        public Object getItem(int i) {
            return m_lstRefund.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(final int pos, View p_convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, which is why every field below is set again
            // on each call.
            View w_view = p_convertView;
            if(w_view == null) {
                w_view = m_layoutInflater.inflate(R.layout.item_refund_detail, parent, false);
            }

            refundInfo refundInfo = m_lstRefund.get(pos);

            LinearLayout ly_item = (LinearLayout)w_view.findViewById(R.id.ly_item);
            TextView tvRequestDate = (TextView)w_view.findViewById(R.id.tv_request_date);
            TextView tvRequestAccount = (TextView)w_view.findViewById(R.id.tv_request_account);
            TextView tvRequestMoney = (TextView)w_view.findViewById(R.id.tv_request_money);
            TextView tvInputMoney = (TextView)w_view.findViewById(R.id.tv_input_money);
            TextView tvInputDate = (TextView)w_view.findViewById(R.id.tv_input_date);
            TextView tvStatus = (TextView)w_view.findViewById(R.id.tv_status);

            // Even positions use the white color resource and odd ones #f9f9f9, giving striped
            // rows.
            if (pos % 2 == 0) {
                ly_item.setBackgroundColor(getResources().getColor(R.color.white));
            }else{
                ly_item.setBackgroundColor(Color.parseColor("#f9f9f9"));
            }

            // Both dates use the "yy.MM.dd" pattern; the same formatter is reused for the paid
            // date below.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yy.MM.dd");
            String strReuqestDate = dateFormat.format(refundInfo.request_date);
            tvRequestDate.setText(strReuqestDate);

            String strBankNameWithAll = refundInfo.bank_name + " " + refundInfo.request_account;
            tvRequestAccount.setText(strBankNameWithAll);

            tvRequestMoney.setText(String.format("%,d", refundInfo.request_money));
            tvInputMoney.setText(String.format("%,d", refundInfo.input_money));

            // Formatted for every row but shown only for status 3 (complete, gray). Statuses 0, 1
            // and 2 (waiting, on hold, refused) blank the paid date and use red tones, with 2
            // taking a different red resource.
            String strInputDate = dateFormat.format(refundInfo.input_date);
            switch (refundInfo.status){
                case 0:
                    tvInputDate.setText("");
                    tvStatus.setText("대기");
                    tvStatus.setTextColor(getResources().getColor(R.color.text_red_color));
                    break;
                case 1:
                    tvInputDate.setText("");
                    tvStatus.setText("보류");
                    tvStatus.setTextColor(getResources().getColor(R.color.text_red_color));
                    break;
                case 2:
                    tvInputDate.setText("");
                    tvStatus.setText("불가");
                    tvStatus.setTextColor(getResources().getColor(R.color.text_red_color_1));
                    break;
                case 3:
                    tvInputDate.setText(strInputDate);
                    tvStatus.setText("완료");
                    tvStatus.setTextColor(getResources().getColor(R.color.text_gray_color));
                    break;
            }
            return w_view;
        }
    }

}//end of class
