/*
 * Shows the current user's point, cash or jewel history as a list fetched twenty entries at a
 * time, always starting on cash. onCreate fills the three balance fields, wires the tabs and list
 * in init, and loadData requests the first cash page. Each tab, a swipe refresh and a scroll to
 * the list end call LogPointList, LogCashList or LogJewelList, chosen by m_TabSelect. These share
 * one entry list, the loading and completion flags, and a request sequence number used to drop
 * replies for a list that has since been cleared. Only the jewel path reports failures to the
 * user.
 */
package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.LogInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.ui.listadapter.LogListAdapter;

import java.util.ArrayList;

public class LogListWomanActivity extends Activity {

    private ImageView m_ivClose;
    private View divide_point_cash;
    private LinearLayout m_lyCash, m_lyPoint;
    private LinearLayout w_btnLogPoint;
    private LinearLayout w_btnLogCash;
    private LinearLayout w_btnLogJewel;
    private TextView w_btnTxtPoint;
    private TextView w_btnTxtCash;
    private TextView w_btnTxtJewel;
    private String TAG = "LogListActivity";

    private GogotalkApplication m_app = null;
    private ListView m_LogList;
    private LogListAdapter m_LogListAdapter;
    Handler mHandler = new Handler();
    private ArrayList<LogInfo> m_arrLogInfo = new ArrayList<LogInfo>();


    /**
     * 0 selects points, 1 cash and 2 jewels. Every load, refresh and scroll path branches on this
     * value.
     */
    private int m_TabSelect = 1;

    /**
     * Set while a request is in flight so scrolling to the end does not send a second one.
     */
    private boolean flag_loading= false;

    /**
     * Advanced on each first-page request. Callbacks compare the copy they captured with it and
     * ignore the reply once it has moved on.
     */
    private int m_nRequestSeq = 0;

    /**
     * True after a reply shows no more entries. Refresh and every tab change reset it.
     */
    private boolean load_completed = false;
    /**
     * Reset to 1 with each cleared list and advanced once for every request sent.
     */
    private int pageNum = 1;
    SwipeRefreshLayout mSryt;
    SwipeRefreshHelper mSwipeRefreshHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loglist_woman);
        // Keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        m_app = (GogotalkApplication) getApplicationContext();

        init();

        loadData();
    }

    private void loadData()
    {
        m_arrLogInfo.clear();
        // The start tab does not depend on the user record. Cash is always selected, and its
        // panel, button and divider are forced visible.
        m_TabSelect = 1;
        m_lyCash.setVisibility(View.VISIBLE);
        w_btnLogCash.setVisibility(View.VISIBLE);
        divide_point_cash.setVisibility(View.VISIBLE);

        // Reason 1 starts a new request sequence on an empty list, so this first request sends a
        // size of 0.
        LogCashList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init()
    {
        m_ivClose = (ImageView) findViewById(R.id.close);
        m_ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_lyCash = (LinearLayout)findViewById(R.id.ly_cash);
        m_lyPoint = (LinearLayout)findViewById(R.id.ly_point);
        divide_point_cash = (View)findViewById(R.id.divide_point_cash);

        TextView txt_cash_female = (TextView)findViewById(R.id.log_txt_point_female);
        TextView txt_cash_male = (TextView)findViewById(R.id.log_txt_cash_female);
        TextView txt_jewel = (TextView)findViewById(R.id.log_txt_jewel);
        txt_cash_female.setText(String.format("%,d", m_app.getMe().Points));
        txt_cash_male.setText(String.format("%,d", m_app.getMe().Cash));
        // The jewel balance uses the same locale digit grouping as points and cash, so 25000 shows
        // as 25,000 where commas are used.
        txt_jewel.setText(String.format("%,d", m_app.getMe().Jewel));

        ((LinearLayout)findViewById(R.id.ly_point_cash_female)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.ly_tab)).setVisibility(View.VISIBLE);

        w_btnLogPoint = (LinearLayout)findViewById(R.id.log_btn_point);
        w_btnLogCash = (LinearLayout)findViewById(R.id.log_btn_cash);
        w_btnLogJewel = (LinearLayout)findViewById(R.id.log_btn_jewel);
        w_btnTxtPoint = (TextView)findViewById(R.id.log_btn_txt_point);
        w_btnTxtCash = (TextView)findViewById(R.id.log_btn_txt_cash);
        w_btnTxtJewel = (TextView)findViewById(R.id.log_btn_txt_jewel);


        m_LogList = (ListView)this.findViewById(R.id.log_ListView);
        m_LogListAdapter = new LogListAdapter(this, m_arrLogInfo);
        m_LogList.setAdapter(m_LogListAdapter);

        m_LogList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // With 40 rows loaded and rows 33 to 39 on screen, 33 + 7 equals 40, so the active
            // tab's next page is requested. This is skipped if a request is still pending or the
            // end was already reached.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is visible
                if(firstVisibleItem + visibleItemCount == totalItemCount  && totalItemCount != 0
                        && flag_loading == false && load_completed == false) {
                    // Any value other than 0 or 1 falls through to the jewel list.
                    if(m_TabSelect == 0) LogPointList(2);
                    else if(m_TabSelect == 1) LogCashList(2);
                    else LogJewelList(2);
                }
            }
        });
        mSryt = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSryt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the call makes the request send a size of 0, and the old rows
                // disappear from the adapter at once.
                m_arrLogInfo.clear();
                m_LogListAdapter.notifyDataSetChanged();
                load_completed = false;
                pageNum=1;

                // Reason 1 bumps the sequence, so a scroll load still pending for the old list is
                // ignored when it returns.
                if(m_TabSelect == 0) LogPointList(1);
                else if(m_TabSelect == 1) LogCashList(1);
                else LogJewelList(1);
            }
        });

        mSryt.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_btn_color_on));

        w_btnLogPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three tabs, the guard checks whether any other tab is active. A tap on the
                // tab that is already shown does nothing.
                if (m_TabSelect != 0) {
                    m_TabSelect = 0;
                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogJewel.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.white));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtJewel.setTextColor(getResources().getColor(R.color.black));
                    
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();
                    load_completed = false;
                    pageNum=1;
                    LogPointList(1);
                }
            }
        });

        w_btnLogCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the points handler, selecting tab 1 and loading cash from the
                // start.
                if (m_TabSelect != 1) {
                    m_TabSelect = 1;
                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnLogJewel.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.white));
                    w_btnTxtJewel.setTextColor(getResources().getColor(R.color.black));
                    
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();
                    load_completed = false;
                    pageNum=1;
                    LogCashList(1);
                }
            }
        });

        w_btnLogJewel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps again for tab 2. The jewel list restarts from an empty list with a
                // fresh sequence number.
                if (m_TabSelect != 2) {
                    m_TabSelect = 2;
                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogJewel.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtJewel.setTextColor(getResources().getColor(R.color.white));
                    
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();
                    load_completed = false;
                    pageNum=1;
                    LogJewelList(1);
                }
            }
        });

    }

    private void LogPointList(final int p_nReason) {
        flag_loading = true;
        // Only first-page requests move the sequence. A reason 2 request reuses the current value,
        // so its reply is accepted as a continuation of the same list.
        if (p_nReason == 1) m_nRequestSeq++;
        final int nRequestSeq = m_nRequestSeq;
        pageNum++;
        // The list size is sent as the place to continue and 20 as the page size, so the request
        // for the third page of a full list sends 40.
        m_app.getNet().getPointList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // Stale replies leave flag_loading alone because the newer request owns it.
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Net.GetLogListResult result = (Net.GetLogListResult)p_result;

                m_arrLogInfo.addAll(result.LogList);
                m_LogListAdapter.notifyDataSetChanged();
                // For points, the end is reached when the whole list is still empty after the
                // reply, or when the reply holds fewer than 20 entries.
                if(m_arrLogInfo.size() == 0 || result.LogList.size() < 20) load_completed = true;
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                if (nRequestSeq != m_nRequestSeq) return;
                // A failure here shows no message. It only clears the flag and stops the refresh
                // spinner, so the next scroll to the bottom retries the same offset.
                flag_loading = false;
                mSryt.setRefreshing(false);
            }
        });
    }

    private void LogCashList(final int p_nReason)
    {
        flag_loading = true;
        if (p_nReason == 1) m_nRequestSeq++;
        final int nRequestSeq = m_nRequestSeq;
        pageNum++;
        m_app.getNet().getCashList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Net.GetLogListResult result = (Net.GetLogListResult)p_result;
                m_arrLogInfo.addAll(result.LogList);
                m_LogListAdapter.notifyDataSetChanged();

                // An empty reply and a short reply both count as the end. A reply of exactly 20
                // keeps paging open; if the next reply is empty, paging closes then.
                if(result.LogList.size() == 0 || result.LogList.size() < 20) load_completed = true;
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                // Like the points path, a cash failure shows no message, and the next scroll to
                // the bottom retries from the same size.
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
            }
        });
    }

    private void LogJewelList(final int p_nReason)
    {
        flag_loading = true;
        if (p_nReason == 1) m_nRequestSeq++;
        final int nRequestSeq = m_nRequestSeq;
        pageNum++;
        // Same paging, sequence and end-of-list rules as cash, applied to the jewel history.
        m_app.getNet().getJewelList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Net.GetLogListResult result = (Net.GetLogListResult)p_result;
                m_arrLogInfo.addAll(result.LogList);
                m_LogListAdapter.notifyDataSetChanged();

                if(result.LogList.size() == 0 || result.LogList.size() < 20) load_completed = true;
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                // Unlike the point and cash paths, the jewel path shows the text passed to
                // onFailure.
                Toast.makeText(LogListWomanActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
