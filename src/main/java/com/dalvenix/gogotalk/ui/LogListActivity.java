/*
 * Shows the current user's cash or point history as a list that grows twenty entries at a time.
 * onCreate fills the balance header and wires the views in init. loadData then picks the starting
 * tab from the user's Sex value and asks for the first page. Scrolling to the end asks LogCashList
 * or LogPointList for the next page, while a swipe refresh or a tab switch clears the shared list
 * and starts again from the first page. flag_loading, load_completed and m_nRequestSeq are shared
 * by every request path and its callbacks; together they block overlapping page loads, loads after
 * the last page, and late replies for a cleared list.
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

public class LogListActivity extends Activity {

    private ImageView m_ivClose;
    private View divide_point_cash;
    private LinearLayout m_lyCash, m_lyPoint;
    private LinearLayout w_btnLogPoint;
    private LinearLayout w_btnLogCash;
    private TextView w_btnTxtPoint;
    private TextView w_btnTxtCash;
    private String TAG = "LogListActivity";

    private GogotalkApplication m_app = null;
    private ListView m_LogList;
    private LogListAdapter m_LogListAdapter;
    Handler mHandler = new Handler();
    private ArrayList<LogInfo> m_arrLogInfo = new ArrayList<LogInfo>();


    /**
     * Selects which history is shown: 1 for cash, 0 for points. Every load, refresh and scroll
     * path branches on this value.
     */
    private int m_TabSelect = 1;

    /**
     * True from the moment a request is sent until a reply for the current request sequence
     * arrives. While it is set, the scroll listener starts no new page.
     */
    private boolean flag_loading= false;

    /**
     * Set once a reply shows there is nothing more to fetch. Refresh and tab switch clear it so
     * the new list can page again.
     */
    private boolean load_completed = false;

    /**
     * Advanced on every first-page request. A response whose request was made under an older value
     * belongs to a list that has since been cleared and is dropped.
     */
    private int m_nRequestSeq = 0;
    SwipeRefreshLayout mSryt;
    SwipeRefreshHelper mSwipeRefreshHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loglist);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // The application object supplies both the current user record through getMe() and the
        // network client through getNet().
        m_app = (GogotalkApplication) getApplicationContext();

        init();

        // Runs after init because loadData changes the visibility of views that init looks up, and
        // fills the list behind the adapter that init creates.
        loadData();
    }

    private void loadData(){
        // Clearing first makes the first request send a list size of 0.
        m_arrLogInfo.clear();
            // A Sex value of 0 is locked to the points history: the cash panel, cash button and
            // divider are hidden just below, and init hides the tab row. Any other value starts on
            // cash.
            if(m_app.getMe().Sex == 0) m_TabSelect = 0;
            else m_TabSelect = 1;

            if(m_app.getMe().Sex == 0) {
                m_lyCash.setVisibility(View.GONE);
                w_btnLogCash.setVisibility(View.GONE);
                divide_point_cash.setVisibility(View.GONE);
            }else {
                m_lyCash.setVisibility(View.VISIBLE);
                w_btnLogCash.setVisibility(View.VISIBLE);
                divide_point_cash.setVisibility(View.VISIBLE);
            }
            if(m_TabSelect == 1) LogCashList(1);
            else LogPointList(1);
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

        // Balances are printed with %,d, which groups digits by the default locale, so 1234567
        // shows as 1,234,567 where commas are used. The view found by log_txt_point_female gets
        // Points and the one found by log_txt_cash_female gets Cash.
        TextView txt_cash_female = (TextView)findViewById(R.id.log_txt_point_female);
        TextView txt_cash_male = (TextView)findViewById(R.id.log_txt_cash_female);
        txt_cash_female.setText(String.format("%,d", m_app.getMe().Points));
        txt_cash_male.setText(String.format("%,d", m_app.getMe().Cash));

        TextView txt_male = (TextView)findViewById(R.id.log_txt_point_male);
        txt_male.setText(String.format("%,d", m_app.getMe().Points));


        // For Sex 0 only the male balance panel is shown and the tab row is hidden, which matches
        // the points-only list chosen in loadData.
        if(m_app.getMe().Sex == 0)
        {
            ((LinearLayout)findViewById(R.id.ly_point_cash_female)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.ly_point_cash_male)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.ly_tab)).setVisibility(View.GONE);
        }
        else
        {
            ((LinearLayout)findViewById(R.id.ly_point_cash_female)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.ly_point_cash_male)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.ly_tab)).setVisibility(View.VISIBLE);
        }

        w_btnLogPoint = (LinearLayout)findViewById(R.id.log_btn_point);
        w_btnLogCash = (LinearLayout)findViewById(R.id.log_btn_cash);
        w_btnTxtPoint = (TextView)findViewById(R.id.log_btn_txt_point);
        w_btnTxtCash = (TextView)findViewById(R.id.log_btn_txt_cash);

        m_LogList = (ListView)this.findViewById(R.id.log_ListView);
        m_LogListAdapter = new LogListAdapter(this, m_arrLogInfo);
        m_LogList.setAdapter(m_LogListAdapter);

        m_LogList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            // Fires on every scroll step, so the two flags are what keep this to one request at a
            // time. With 20 rows loaded and rows 12 to 19 visible, 12 + 8 equals 20 and the next
            // page is requested. A totalItemCount of 0 is excluded so an empty list never triggers
            // a load.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is visible
                if(firstVisibleItem + visibleItemCount == totalItemCount  && totalItemCount != 0
                        && flag_loading == false && load_completed == false) {
                    // Reason 2 continues the current sequence instead of starting a new one, so
                    // its reply is kept unless a refresh or tab switch happens first.
                    if(m_TabSelect == 1) LogCashList(2);
                    else LogPointList(2);
                }
            }
        });

        mSryt = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        mSryt.setColorSchemeColors(ContextCompat.getColor(this, R.color.tab_btn_color_on));
        mSryt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The list is cleared and the adapter told before the request, so the request
                // sends a size of 0 and the old rows vanish at once.
                load_completed = false;
                m_arrLogInfo.clear();
                m_LogListAdapter.notifyDataSetChanged();
                if(m_TabSelect == 1) LogCashList(1);
                else LogPointList(1);
            }
        });


        w_btnLogPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a switch away from cash does anything; tapping the points tab while it is
                // already active changes nothing.
                if (m_TabSelect == 1) {
                    m_TabSelect = 0;
                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.white));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.black));
                    
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();
                    load_completed = false;
                    LogPointList(1);
                }
            }
        });

        w_btnLogCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the points handler: it acts only while points is the active tab.
                if (m_TabSelect == 0) {
                    m_TabSelect = 1;
                    w_btnLogPoint.setBackgroundColor(getResources().getColor(R.color.white));
                    w_btnLogCash.setBackgroundColor(getResources().getColor(R.color.text_red_color));
                    w_btnTxtPoint.setTextColor(getResources().getColor(R.color.black));
                    w_btnTxtCash.setTextColor(getResources().getColor(R.color.white));
                    
                    m_arrLogInfo.clear();
                    m_LogListAdapter.notifyDataSetChanged();
                    load_completed = false;
                    LogCashList(1);
                }
            }
        });

    }

    private void LogPointList(final int p_nReason) {
        flag_loading = true;
        // A first-page request advances the sequence, so replies still pending for the previous
        // list fail the check in the callbacks. For example, a scroll load sent at sequence 3 and
        // answered after a refresh has moved it to 4 is thrown away.
        if (p_nReason == 1) m_nRequestSeq++;
        final int nRequestSeq = m_nRequestSeq;
        // The current list size goes with the request as the place to resume: 0 for a fresh list
        // and 40 after two full pages. 20 is the page size the reply is measured against.
        m_app.getNet().getPointList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                // A stale reply returns without touching flag_loading, because the newer request
                // set it and will clear it itself.
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Net.GetLogListResult result = (Net.GetLogListResult)p_result;

                m_arrLogInfo.addAll(result.LogList);
                m_LogListAdapter.notifyDataSetChanged();
                // A page shorter than 20 means the end was reached. With 45 entries, pages of 20,
                // 20 and 5 arrive and the third stops further loads. An empty list after the reply
                // also stops them.
                if(m_arrLogInfo.size() == 0 || result.LogList.size() < 20) load_completed = true;
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                if (nRequestSeq != m_nRequestSeq) return;
                // Only the loading flag and spinner are reset, so a later scroll to the bottom
                // retries the same offset.
                flag_loading = false;
                mSryt.setRefreshing(false);
                // The text passed to onFailure is shown to the user.
                Toast.makeText(LogListActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void LogCashList(final int p_nReason)
    {
        // Follows the same request, sequence and paging rules as LogPointList, applied to the cash
        // history.
        flag_loading = true;
        if (p_nReason == 1) m_nRequestSeq++;
        final int nRequestSeq = m_nRequestSeq;

        m_app.getNet().getCashList(this, m_app.getMe().UserId, 0, m_arrLogInfo.size(), 20, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);

                Net.GetLogListResult result = (Net.GetLogListResult)p_result;
                m_arrLogInfo.addAll(result.LogList);
                m_LogListAdapter.notifyDataSetChanged();

                // Same end-of-list rule as the points path: the whole list still empty, or fewer
                // than 20 entries in this reply.
                if(m_arrLogInfo.size() == 0 || result.LogList.size() < 20) load_completed = true;
            }
            @Override
            public void onFailure(String p_strErrorMsg) {
                if (nRequestSeq != m_nRequestSeq) return;
                flag_loading = false;
                mSryt.setRefreshing(false);
                Toast.makeText(LogListActivity.this, p_strErrorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
