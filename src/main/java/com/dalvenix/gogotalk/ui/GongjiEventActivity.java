package com.dalvenix.gogotalk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.EventInfo;
import com.dalvenix.gogotalk.data.GongjiInfo;
import com.dalvenix.gogotalk.net.Net;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;
import java.util.Date;

/**
 * @desc 공지사항&이벤트 화면에 해당한 Activity
 */
public class GongjiEventActivity extends Activity implements View.OnClickListener {
    private GogotalkApplication m_app = null;

    private ImageView m_ivClose;
    private RelativeLayout m_lyTabGongji;
    private RelativeLayout m_lyTabEvent;
    private TextView m_tvTabGongji;
    private TextView m_tvTabEvent;
    private ListView m_lvGongji;
    private ListView m_lvEvent;

    private ImageView m_imvNoticMark;
    private ImageView m_imvEventMark;

    private GongjiListAdapter m_gongjiAdater;
    private EventListAdapter m_eventAdapter;

    private ArrayList<GongjiInfo> m_lstGongji = new ArrayList<>();
    private ArrayList<EventInfo> m_lstEvent = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is marked FLAG_SECURE right after the layout is set, so screenshots and
        // screen recording of this screen are blocked.
        setContentView(R.layout.activity_gongji_event);

        //얻기
        m_app = (GogotalkApplication) getApplicationContext();

        //보안을 위해 캡쳐를 방지한다.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        //UI 초기화
        initUI();

        //자료초기화
        initData();
    }

    /**
     * Data Initialize Function
     */
    private void initData() {
        // Relies on initUI having created both list views and the notice adapter, so onCreate must
        // call initUI first. The notice list starts empty here and is filled by showNoticeMark
        // from onResume.
        m_lvGongji.setVisibility(View.VISIBLE);
        m_lvEvent.setVisibility(View.GONE);

        m_lstGongji.clear();
        m_gongjiAdater.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the tab marks are recomputed after returning from a detail
        // screen that stored a new last-seen date.
        showNoticeMark();
    }

    /**
     * Function of load notice data.
     */
    private void loadGongjiData() {
        m_lvGongji.setVisibility(View.VISIBLE);
        m_lvEvent.setVisibility(View.GONE);

        m_lstGongji.clear();
        m_gongjiAdater.notifyDataSetChanged();

        // Same request as in showNoticeMark except for the last argument. On failure the notice
        // list stays empty.
        m_app.getNet().getNoticeAll(this, 1, m_app.getMe().Sex, true, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult result = (Net.GetNoticeResult)p_result;

                m_lstGongji.addAll(result.Notices);

                m_gongjiAdater.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    /**
     * shows notice new data exist
     */
    private void showNoticeMark() {
        if(m_lstGongji.size() == 0) {
            m_lstGongji.clear();
            m_gongjiAdater.notifyDataSetChanged();
        }

        m_app.getNet().getNoticeAll(this, 1, m_app.getMe().Sex, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetNoticeResult result = (Net.GetNoticeResult)p_result;

                // The response fills the list only when it is empty, so a list already loaded by
                // the notice tab is kept. The marks below are then computed from the shown list,
                // not from this response.
                if(m_lstGongji.size() == 0) {
                    m_lstGongji.addAll(result.Notices);

                    m_gongjiAdater.notifyDataSetChanged();
                }

                // The mark is shown as soon as one notice has no stored date (never opened) or was
                // registered after its stored date. It is hidden only when the loop reaches the
                // last item without breaking. With an empty list the mark keeps its previous
                // visibility.
                for(int i = 0; i < m_lstGongji.size(); i++) {
                    Date date = Util.loadNoticeIdLastRegdate(GongjiEventActivity.this, m_lstGongji.get(i).id);
                    if (date == null) {
                        m_imvNoticMark.setVisibility(View.VISIBLE);
                        break;
                    }

                    if (m_lstGongji.get(i).RegTime.after(date)) {
                        m_imvNoticMark.setVisibility(View.VISIBLE);
                        break;
                    }

                    if(i == (m_lstGongji.size() - 1)) {
                        m_imvNoticMark.setVisibility(View.GONE);
                    }
                }

                // The event check runs only after the notice request succeeds. If that request
                // fails, the event mark is not refreshed.
                showEventMark();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    /**
     * shows event mark if event's latest regdate is modified.
     */
    private void showEventMark() {
        m_app.getNet().getEventList(this, 1, false, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetEventResult result = (Net.GetEventResult)p_result;

                // Same rule as the notice mark, but applied to the fresh response, not to
                // m_lstEvent. An empty response leaves the mark unchanged.
                for (int i = 0; i < result.Events.size(); i++) {
                    Date date = Util.loadEventIdLastRegdate(GongjiEventActivity.this, result.Events.get(i).id);
                    if (date == null) {
                        m_imvEventMark.setVisibility(View.VISIBLE);
                        break;
                    }

                    if (result.Events.get(i).RegTime.after(date)) {
                        m_imvEventMark.setVisibility(View.VISIBLE);
                        break;
                    }

                    if(i == (result.Events.size() - 1)) {
                        m_imvEventMark.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    /**
     * Load Event Data
     */
    private void loadEventData() {
        m_lvGongji.setVisibility(View.GONE);
        m_lvEvent.setVisibility(View.VISIBLE);

        m_lstEvent.clear();
        m_eventAdapter.notifyDataSetChanged();

        m_app.getNet().getEventList(this, 1, true, new Net.OnResponseListener() {
            @Override
            public void onSuccess(Net.ResponseResult p_result) {
                Net.GetEventResult result = (Net.GetEventResult)p_result;

                // Builds the list in two passes: first events whose EndDate is still now or later,
                // then expired ones. Each group keeps the server order. An EndDate exactly equal
                // to now counts as ongoing.
                for(int i = 0; i < result.Events.size(); i ++) {
                    EventInfo eventInfo = result.Events.get(i);

                    if (eventInfo.EndDate.getTime() - System.currentTimeMillis() >= 0) {
                        m_lstEvent.add(eventInfo);
                    }
                }
                // 만기된 event append.....
                for (int i = 0; i < result.Events.size(); i++){
                    EventInfo eventInfo = result.Events.get(i);
                    if (eventInfo.EndDate.getTime() - System.currentTimeMillis() < 0) {
                        m_lstEvent.add(eventInfo);
                    }
                }

                m_eventAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String p_strErrorMsg) {

            }
        });
    }

    /**
     * UI Initialize Function
     */
    private void initUI() {
        //close
        m_ivClose = (ImageView)findViewById(R.id.close);
        m_ivClose.setOnClickListener(this);

        //배너탭
        m_lyTabGongji = (RelativeLayout)findViewById(R.id.ly_tab_gongji);
        m_lyTabEvent = (RelativeLayout)findViewById(R.id.ly_tab_event);
        m_tvTabGongji = (TextView)findViewById(R.id.tv_tab_gongji);
        m_tvTabEvent = (TextView)findViewById(R.id.tv_tab_event);
        m_imvNoticMark = (ImageView)findViewById(R.id.imv_notice_mark);
        m_imvEventMark = (ImageView)findViewById(R.id.imv_event_mark);

        m_lyTabGongji.setOnClickListener(this);
        m_lyTabEvent.setOnClickListener(this);

        m_lvGongji = (ListView)findViewById(R.id.lv_gongji);
        m_gongjiAdater = new GongjiListAdapter(this ,m_lstGongji);
        m_lvGongji.setAdapter(m_gongjiAdater);
        m_lvGongji.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GongjiInfo gongjiInfo = m_lstGongji.get(position);

                // The stored last-seen date only moves forward: it is written when there is none
                // or when RegTime is newer. The refresh then hides this row's update mark.
                Date date = Util.loadNoticeIdLastRegdate(GongjiEventActivity.this, gongjiInfo.id);
                if (date != null) {
                    if (gongjiInfo.RegTime.after(date)) {
                        Util.saveNoticeIdLastRegdate(GongjiEventActivity.this, gongjiInfo.RegTime, gongjiInfo.id);
                    }
                } else {
                    Util.saveNoticeIdLastRegdate(GongjiEventActivity.this, gongjiInfo.RegTime, gongjiInfo.id);
                }

                m_gongjiAdater.notifyDataSetChanged();

                Intent intent = new Intent(GongjiEventActivity.this, GongjiDetailActivity.class);
                intent.putExtra("gongji_info", m_lstGongji.get(position));
                startActivity(intent);
            }
        });

        m_lvEvent = (ListView)findViewById(R.id.lv_event);
        m_eventAdapter = new EventListAdapter(this ,m_lstEvent);
        m_lvEvent.setAdapter(m_eventAdapter);
        m_lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventInfo eventInfo = m_lstEvent.get(position);

                // Same forward-only last-seen rule as notices, keyed by event id in a separate
                // store.
                Date date = Util.loadEventIdLastRegdate(GongjiEventActivity.this, eventInfo.id);
                if (date != null) {
                    if (eventInfo.RegTime.after(date)) {
                        Util.saveEventIdLastRegdate(GongjiEventActivity.this, eventInfo.RegTime, eventInfo.id);
                    }
                } else {
                    Util.saveEventIdLastRegdate(GongjiEventActivity.this, eventInfo.RegTime, eventInfo.id);
                }

                m_eventAdapter.notifyDataSetChanged();

                Intent intent = new Intent(GongjiEventActivity.this, EventDetailActivity.class);
                intent.putExtra("event_info", m_lstEvent.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;

            //탭 선택
            case R.id.ly_tab_gongji:
                // Each tab tap repaints both tabs and then re-fetches its list from the server.
                // The previous contents are cleared first.
                m_lyTabGongji.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
                m_tvTabGongji.setTextColor(getResources().getColor(R.color.text_red_color));

                m_lyTabEvent.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvTabEvent.setTextColor(getResources().getColor(R.color.text_gray_color));

                loadGongjiData();
                break;
            case R.id.ly_tab_event:
                m_lyTabGongji.setBackgroundColor(getResources().getColor(R.color.white));
                m_tvTabGongji.setTextColor(getResources().getColor(R.color.text_gray_color));

                m_lyTabEvent.setBackgroundColor(getResources().getColor(R.color.bg_tab_btn_color_on));
                m_tvTabEvent.setTextColor(getResources().getColor(R.color.text_red_color));

                loadEventData();
                break;
        }
    }

    /**
     * class for gongji list adapter
     */
    class GongjiListAdapter extends BaseAdapter {
        /**
         * Shares the activity's list instance, so the activity's clear and addAll show up here
         * after notifyDataSetChanged.
         */
        private GogotalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<GongjiInfo> m_lstGongji;

        public GongjiListAdapter(Context p_context, ArrayList<GongjiInfo> p_lstGongji) {
            this.m_app = (GogotalkApplication) p_context.getApplicationContext();
            this.m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.m_lstGongji = p_lstGongji;
        }

        @Override
        public int getCount() {
            return m_lstGongji.size();
        }

        @Override
        public Object getItem(int position) {
            return m_lstGongji.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            //make view
            if (v == null) {
                v = m_layoutInflater.inflate(R.layout.item_gongji_list, parent, false);
            }

            //Get Data
            GongjiInfo gongjiInfo = m_lstGongji.get(position);

            //content
            TextView tvContent = (TextView) v.findViewById(R.id.tv_content);

            //date
            TextView tvDate = (TextView) v.findViewById(R.id.tv_date);

            //update mark
            ImageView imvUpdateMark = (ImageView) v.findViewById(R.id.imv_update_mark);

            //명시
            tvContent.setText(gongjiInfo.title);
            tvDate.setText(Util.getDateExpression(gongjiInfo.RegTime));

            //show update mark
            Date date = Util.loadNoticeIdLastRegdate(GongjiEventActivity.this, gongjiInfo.id);
            // Rows are recycled, so every branch sets the mark's visibility explicitly. INVISIBLE,
            // not GONE, keeps the row layout unchanged when the mark is hidden.
            if (date != null) {
                if (gongjiInfo.RegTime.after(date)) {
                    imvUpdateMark.setVisibility(View.VISIBLE);
                } else {
                    imvUpdateMark.setVisibility(View.INVISIBLE);
                }
            } else {
                imvUpdateMark.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }

    /**
     * class for event list adapter.
     */
    class EventListAdapter extends BaseAdapter {
        private GogotalkApplication m_app;
        private LayoutInflater m_layoutInflater;
        private ArrayList<EventInfo> m_lstEvent;

        public EventListAdapter(Context p_context, ArrayList<EventInfo> p_lstEvent) {
            this.m_app = (GogotalkApplication)p_context.getApplicationContext();
            this.m_layoutInflater = (LayoutInflater)p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.m_lstEvent = p_lstEvent;
        }

        @Override
        public int getCount() {
            return m_lstEvent.size();
        }

        @Override
        public Object getItem(int position) {
            return m_lstEvent.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            //make view
            if (v == null) {
                v = m_layoutInflater.inflate(R.layout.item_event_list, parent, false);
            }

            //Get Data
            EventInfo eventInfo = m_lstEvent.get(position);

            //content
            TextView tvTitle = (TextView)v.findViewById(R.id.tv_title);

            //date
            TextView tvDate = (TextView)v.findViewById(R.id.tv_date);

            //photo
            ImageView ivPhoto = (ImageView)v.findViewById(R.id.iv_photo);

            //update mark
            ImageView imvUpdateMark = (ImageView)v.findViewById(R.id.imv_update_mark);

            //is ended
            RelativeLayout ryEnded = (RelativeLayout)v.findViewById(R.id.rly_ended);
            TextView tvDateEnded = (TextView)v.findViewById(R.id.tv_date_ended);

            //명시
            tvTitle.setText(eventInfo.title);
            tvDate.setText(String.format("기간  |  %s ~ %s", Util.getDateExpression1(eventInfo.StartDate), Util.getDateExpression1(eventInfo.EndDate)));
            // Both date labels get the same text; which one is seen depends on the ended overlay
            // below.
            tvDateEnded.setText(String.format("기간  |  %s ~ %s", Util.getDateExpression1(eventInfo.StartDate), Util.getDateExpression1(eventInfo.EndDate)));

            // The overlay appears once EndDate is in the past; this matches the split used in
            // loadEventData.
            if(eventInfo.EndDate.getTime() - System.currentTimeMillis() < 0) {
                ryEnded.setVisibility(View.VISIBLE);
            }
            else {
                ryEnded.setVisibility(View.GONE);
            }

            // Loads with the application context, so the request is not tied to this activity's
            // lifecycle.
            Glide.with(m_app).load(eventInfo.ImageUrl).into(ivPhoto);

            //show update mark
            Date date = Util.loadEventIdLastRegdate(GongjiEventActivity.this, eventInfo.id);
            if (date != null) {
                if (eventInfo.RegTime.after(date)) {
                    imvUpdateMark.setVisibility(View.VISIBLE);
                } else {
                    imvUpdateMark.setVisibility(View.INVISIBLE);
                }
            } else {
                imvUpdateMark.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }
}
