/*
 * Binds a list of TopicInfo records to list rows, using one of two row layouts chosen by the mode
 * set through setType. Each getView call inflates a fresh row, fills it from the record at that
 * position, and routes taps on the photo, name, memo, video and banner controls either to the
 * OnTopicList_ActionListener or to activities it starts itself. The banner list from setBannerData
 * is shared by all rows: every seventh row from position 7 onward reveals a banner, picked by
 * cycling through that list. Comparing a row's UserId with the application's getMe() decides
 * between delete and message actions and forces the distance text.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.TopicBannerInfo;
import com.dalvenix.gogotalk.data.TopicInfo;
import com.dalvenix.gogotalk.ui.ImageViewActivity;
import com.dalvenix.gogotalk.ui.fragment.TopicFragment;
import com.dalvenix.gogotalk.ui.widget.CircleImageView;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {

	/**
	 * A single view type is reported for both layouts. That is workable only because getView
	 * always inflates a new row instead of reusing convertView, so a recycled row of the other
	 * layout is never filled.
	 */
	private static final int YOUR_ITEM_TYPE = 0;
	private static final int YOUR_ITEM_COUNT = 1;
	/**
	 * Used to start activities and to resolve some colours. It comes from the constructor's last
	 * argument, not from p_context.
	 */
	private Context m_context;
	private ArrayList<TopicInfo> m_lstTopics;
	private LayoutInflater m_layoutInflater;
	private GogotalkApplication m_app;

	/**
	 * Starts empty, so every banner size check in getView is false until setBannerData supplies a
	 * list.
	 */
	private ArrayList<TopicBannerInfo> m_lstTopicBanner = new ArrayList<TopicBannerInfo>();
 	private TopicFragment.TopicType m_topicType;
	private OnTopicList_ActionListener m_topicListActionListener = null;

	private ImageLoader m_volleyImageLoader = null;
	/**
	 * 0 selects the full feed row (item_topic). Any other value selects the compact item_my_topic
	 * row with delete and camera controls.
	 */
	private int m_nType = 0;

	/**
	 * The application, inflater and image loader are taken from p_context, while c_context is kept
	 * for starting activities and for colours.
	 */
	public TopicListAdapter(Context p_context, ArrayList<TopicInfo> p_lstTopics, ArrayList<TopicBannerInfo> p_lstTopicBanner,
			TopicFragment.TopicType p_topicType, OnTopicList_ActionListener p_topicListActionListener, Context c_context) {
		m_app = (GogotalkApplication) p_context.getApplicationContext();
		m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_context = c_context; 
		m_lstTopics = p_lstTopics;
		m_topicType = p_topicType;
		m_topicListActionListener = p_topicListActionListener;
		m_volleyImageLoader = m_app.getImageLoader();
	}

	/**
	 * Affects only rows built after the call, because each getView reads m_nType afresh.
	 */
	public void setType(int nType) {
		m_nType = nType;
	}
	
	/**
	 * Stores the caller's list by reference, so later changes to it show up in rows built
	 * afterwards.
	 */
	public void setBannerData(ArrayList<TopicBannerInfo> p_arrBanner) {
		m_lstTopicBanner = p_arrBanner;
	}

	
	@Override
	public int getCount() {
		return m_lstTopics.size();
	}

	@Override
	public Object getItem(int position) {
		return m_lstTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return YOUR_ITEM_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return YOUR_ITEM_COUNT;
	}

	/**
	 * Each call inflates a new row and ignores convertView, so the cost is one inflation per bound
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View w_view;
		
		if (m_nType == 0) {
		w_view = 	m_layoutInflater.inflate(R.layout.item_topic, parent, false);

		final TopicInfo w_topicInfo = m_lstTopics.get(position);
		
		TopicBannerInfo w_topicBanneriInfo = null;
		if(m_lstTopicBanner.size() > 0) {
			// Each block of seven positions maps to one banner, cycling through the list. For
			// example, with 2 banners, position 14 gives (14/7)%2 = 0 and position 7 gives 1. Only
			// the block's first position actually displays it.
			int w_nPos = (position / 7) % m_lstTopicBanner.size();
			w_topicBanneriInfo = m_lstTopicBanner.get(w_nPos);
		}
		
		if (w_topicInfo != null) {
			RelativeLayout rl_pic_bg = (RelativeLayout)w_view.findViewById(R.id.rl_pic_bg);
			final CircleImageView iv_pic = (CircleImageView) w_view.findViewById(R.id.iv_pic);
			TextView tv_content = (TextView) w_view.findViewById(R.id.content);
			ImageView iv_sex = (ImageView)w_view.findViewById(R.id.iv_sex);
			TextView tv_location = (TextView)w_view.findViewById(R.id.tv_location);
			TextView tv_age = (TextView)w_view.findViewById(R.id.tv_sex);
			TextView tv_time = (TextView)w_view.findViewById(R.id.time);
			TextView tv_name = (TextView) w_view.findViewById(R.id.name);
			Button bt_memo = (Button)w_view.findViewById(R.id.bt_memo);
			TextView tv_delete = (TextView)w_view.findViewById(R.id.tv_message_send);			
			ImageView iv_divide_line = (ImageView) w_view.findViewById(R.id.iv_divide_line);
			
			// banner part
			LinearLayout ly_banner = (LinearLayout) w_view.findViewById(R.id.ly_banner);
			ImageView iv_banner_photo = (ImageView) w_view.findViewById(R.id.iv_banner_photo);
			TextView tv_banner_title = (TextView) w_view.findViewById(R.id.tv_banner_title);
			TextView tv_banner_content = (TextView) w_view.findViewById(R.id.tv_banner_content);
			Button btn_video_connect = (Button) w_view.findViewById(R.id.btn_video_talk);
			
			RelativeLayout rly_busy = (RelativeLayout)w_view.findViewById(R.id.rly_busy);
			
			View ll_sex = w_view.findViewById(R.id.ll_sex);
			View ll_location = w_view.findViewById(R.id.ll_location);
				
			// A null, empty or single-space ImageUrl means the topic has no image of its own, so
			// the author's profile photo is used. Status 0 shows the checking placeholder; status
			// 2 or an empty PhotoURL shows the default picture for the author's sex; otherwise
			// PhotoURL is loaded.
			if(w_topicInfo.ImageUrl == null || w_topicInfo.ImageUrl.isEmpty() || w_topicInfo.ImageUrl.equals(" ")) {
				if(w_topicInfo.UserInfo.ProfileCheckStatus == 0) {
					Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(iv_pic);
				}  else if(w_topicInfo.UserInfo.ProfileCheckStatus == 2 || w_topicInfo.UserInfo.PhotoURL.equals("")) {
					if(w_topicInfo.UserInfo.Sex == 0) {
						Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_default_mail)).into(iv_pic);	
					} else {
						Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_default_femail)).into(iv_pic);
					}
				} else {
					Glide.with(m_app).load(w_topicInfo.UserInfo.PhotoURL).into(iv_pic);
				}
				
				// The tap opens ImageViewActivity directly. It mirrors the same three-way choice
				// for the GIFURL extra, building server image paths from the gogotalk.images24
				// system property or its default.
				if (m_topicListActionListener != null) {
					iv_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(m_context, ImageViewActivity.class);
							if(w_topicInfo.UserInfo.ProfileCheckStatus == 0) {
								intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");					
							} else if(w_topicInfo.UserInfo.ProfileCheckStatus == 2 || w_topicInfo.UserInfo.PhotoURL.equals("")) {
								if(w_topicInfo.UserInfo.Sex == 0) {
									intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_male.png");
								} else {
									intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/default_female.png");
								}
							} else {
								intent.putExtra("GIFURL", w_topicInfo.UserInfo.PhotoURL);
							}
							m_context.startActivity(intent);
						}
					});
				}
			} else {
				// With an attached image, ImageCheck 0 shows the checking placeholder. Otherwise
				// ImageUrl is loaded in both sex branches.
				if(w_topicInfo.ImageCheck == 0) {
					Glide.with(m_app).load("").apply(RequestOptions.placeholderOf(R.drawable.ic_image_checking_right)).into(iv_pic);
				} else {
					if(w_topicInfo.UserInfo.Sex == 0) {
						Glide.with(m_app).load(w_topicInfo.ImageUrl).into(iv_pic);
					} else {
						Glide.with(m_app).load(w_topicInfo.ImageUrl).into(iv_pic);
					}
				}
				
				if (m_topicListActionListener != null) {
					iv_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(m_context, ImageViewActivity.class);
							if(w_topicInfo.ImageCheck == 0) {
								intent.putExtra("GIFURL", System.getProperty("gogotalk.images24", "http://203.0.113.24") + "/images/common/image_checking.png");
							} else {
								intent.putExtra("GIFURL", w_topicInfo.ImageUrl);
							}
							m_context.startActivity(intent);
						}
					});
				}
			}
			
			// Unlike the photo handler, this one is attached unconditionally and calls the
			// listener, so the adapter must be given a non-null listener wherever names can be
			// tapped.
			tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_topicListActionListener.onTopicList_Select(w_topicInfo);
				}
			});
				
			// A UserId of 0 gets a reduced row: text and nickname only, with sex, location and
			// time hidden. Memo and video are left unwired, and since the banner block sits in the
			// other branch, such rows never show a banner.
			if(w_topicInfo.UserInfo.UserId == 0) {
				
				// The background tint is applied only while is_snow_show is false, leaving the
				// layout's own background otherwise.
				if(!GogotalkApplication.is_snow_show) {
					rl_pic_bg.setBackgroundColor(Color.parseColor("#fff0faff"));
				}				
				
				tv_content.setText(w_topicInfo.Text);
				tv_name.setText(w_topicInfo.UserInfo.NickName);
				tv_name.setTextColor(m_app.getResources().getColor(w_topicInfo.UserInfo.Sex==0?R.color.male_color:R.color.female_color));

								
				ll_sex.setVisibility(View.GONE);				
				ll_location.setVisibility(View.GONE);
				
				tv_time.setVisibility(View.GONE);
				
				
			} else {
				
				if(!GogotalkApplication.is_snow_show) {
					rl_pic_bg.setBackgroundColor(Color.parseColor("#fff6f6f6"));
				}
								
				ll_sex.setVisibility(View.VISIBLE);				
				ll_location.setVisibility(View.VISIBLE);
				
				tv_time.setVisibility(View.VISIBLE);
				
				if(w_topicInfo.UserInfo.Sex == 0) { 
					iv_sex.setImageResource(R.drawable.ic_sex_mail_small);
					tv_name.setTextColor(m_context.getResources().getColor(R.color.text_blue_color));
				} else {
					iv_sex.setImageResource(R.drawable.ic_sex_femail_small);
					tv_name.setTextColor(m_context.getResources().getColor(R.color.text_red_color_1));
				}
				
				String w_strTime = "";
				// Elapsed time is measured from RegTime against the server's time rather than the
				// device clock.
				w_strTime = Util.getTimeIntervalExpression(w_topicInfo.RegTime, w_topicInfo.ServerTime);
				
				 String w_strKM = "";
				 String w_strDistance;

				// Distances in [0, 5000) are shown with one decimal, for example 12.34 gives
				// "12.3km". Negative values or values of 5000 or more give "???km".
				if(w_topicInfo.UserInfo.Distance >= 0 && w_topicInfo.UserInfo.Distance < 5000.0f) {
					w_strKM = String.format("%.1fkm", w_topicInfo.UserInfo.Distance);
				} else {
					
					w_strKM = "???km";
				}
				
				// The signed-in user's own topics always read "0.0km", overriding the value above.
				if(w_topicInfo.UserInfo.UserId == m_app.getMe().UserId) {
					w_strKM = "0.0km";
				}
				
				w_strDistance = w_strKM;
				
				tv_content.setText(w_topicInfo.Text);
				tv_age.setText(String.format("%d세", w_topicInfo.UserInfo.Age));
				tv_location.setText(String.format("%s", w_strDistance));
				tv_time.setText(String.format("%s", w_strTime));				
				tv_name.setText(w_topicInfo.UserInfo.NickName);
				
					
				// For the user's own topic, the memo button deletes instead of messaging, and
				// video calling is disabled. The delete icon uses the start-relative setter on API
				// 17 and later, and the left-side setter before that.
				if(w_topicInfo.UserInfo.UserId == m_app.getMe().UserId) {
					tv_delete.setText("토크삭제");
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						tv_delete.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_list_delete_small, 0, 0, 0);
					} else {
						tv_delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_delete_small, 0, 0, 0);
					}

					if (m_topicListActionListener != null) {
						bt_memo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_topicListActionListener.onTopicList_Delete(w_topicInfo);
							}
						});
					}
					
					btn_video_connect.setEnabled(false);
					
				} else {

					// For other users' topics, the memo button opens messaging and video calling
					// is enabled again. Both states are set explicitly here.
					if (m_topicListActionListener != null) {
						bt_memo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								m_topicListActionListener.onTopicList_Message(w_topicInfo);
							}
						});
					}

					btn_video_connect.setEnabled(true);

				}

				// Attached for both owners and others. When the button was disabled above, it does
				// not deliver clicks.
				btn_video_connect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_topicListActionListener.onTopicList_onVideoCallBtnClick(w_topicInfo);
					}
				});
				
				ImageView iv_ing = (ImageView) w_view.findViewById(R.id.iv_ing);
				
				// The busy overlay requires both Busy and Online to be 1. The cast assumes
				// xml_ing_ani_btn inflates to an AnimationDrawable. The background must be set
				// before getBackground so that the animation just set is the one started.
				if(w_topicInfo.UserInfo.Busy ==1 && w_topicInfo.UserInfo.Online == 1) {
					rly_busy.setVisibility(View.VISIBLE);
					
					iv_ing.setBackgroundResource(R.drawable.xml_ing_ani_btn);
					AnimationDrawable frameAnimation =
						    (AnimationDrawable) iv_ing.getBackground();					
					frameAnimation.start();
					
				} else {
					rly_busy.setVisibility(View.GONE);
				}
			
				// banner shown on every 7th item
				if(position > 0 && position % 7 == 0 && m_lstTopicBanner.size() > 0) {
					iv_divide_line.setVisibility(View.VISIBLE);
					
					ly_banner.setVisibility(View.VISIBLE);
					Glide.with(m_app).load(w_topicBanneriInfo.imageUrl).into(iv_banner_photo);
					
					tv_banner_title.setText(w_topicBanneriInfo.title);
					tv_banner_content.setText(w_topicBanneriInfo.content);
					final String w_link = w_topicBanneriInfo.linkUrl;
					
					ly_banner.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// An empty link makes the banner tap do nothing. Otherwise the link is
							// handed to any app that handles ACTION_VIEW.
							if(!w_link.isEmpty()) {
								Intent intent = new Intent( Intent.ACTION_VIEW , Uri.parse(w_link));
								m_context.startActivity(intent);
							}						
						}
					});
					
				}
			}
			
		}
		
		
		}
		
		else {	
			
			// Compact mode: the row lists a topic with a delete control and an always-disabled
			// camera control, and loads no images.
			w_view = 	m_layoutInflater.inflate(R.layout.item_my_topic, parent, false);
			final TopicInfo w_topicInfo = m_lstTopics.get(position);
		if (w_topicInfo != null) {
			TextView tv_name = (TextView) w_view.findViewById(R.id.name);
			TextView tv_content = (TextView) w_view.findViewById(R.id.content);
			TextView tv_age = (TextView)w_view.findViewById(R.id.tv_age);
			TextView tv_location = (TextView)w_view.findViewById(R.id.tv_location);
			TextView tv_time = (TextView)w_view.findViewById(R.id.time);
			RelativeLayout rly_list_del = (RelativeLayout)w_view.findViewById(R.id.rly_list_del);
			RelativeLayout rly_video_camera = (RelativeLayout)w_view.findViewById(R.id.rly_video_camera);
			ImageView iv_sex = (ImageView)w_view.findViewById(R.id.iv_sex);
			
			// As in the feed layout, UserId 0 shows only text and a coloured nickname, with the
			// time hidden and no click handlers attached.
			if(w_topicInfo.UserInfo.UserId == 0) {
				
				tv_content.setText(w_topicInfo.Text);
				tv_name.setText(w_topicInfo.UserInfo.NickName);
				tv_name.setTextColor(m_app.getResources().getColor(w_topicInfo.UserInfo.Sex==0?R.color.text_blue_color:R.color.text_red_color_1));

				tv_time.setVisibility(View.GONE);
				
			} else {
				
				tv_name.setText(w_topicInfo.UserInfo.NickName);				
				tv_content.setText(w_topicInfo.Text);
				tv_time.setVisibility(View.VISIBLE);
				
		        String w_strTime = "";
				w_strTime = Util.getTimeIntervalExpression(w_topicInfo.RegTime, w_topicInfo.ServerTime);
				
				tv_age.setText(String.format("%d세", w_topicInfo.UserInfo.Age));
				
				if(w_topicInfo.UserInfo.Sex == 0) { 
					iv_sex.setImageResource(R.drawable.ic_sex_mail_small);
					tv_name.setTextColor(m_context.getResources().getColor(R.color.text_blue_color));
				} else {
					iv_sex.setImageResource(R.drawable.ic_sex_femail_small);
					tv_name.setTextColor(m_context.getResources().getColor(R.color.text_red_color_1));
				}
				
				 String w_strKM = "";
				 String w_strDistance;

				if(w_topicInfo.UserInfo.Distance >= 0 && w_topicInfo.UserInfo.Distance < 5000.0f) {
					w_strKM = String.format("%.1fkm", w_topicInfo.UserInfo.Distance);
				} else {
					
					w_strKM = "???km";
				}
				
				// Same distance rule as the feed layout: one decimal within [0, 5000), "???km"
				// otherwise, and "0.0km" for the signed-in user.
				if(w_topicInfo.UserInfo.UserId == m_app.getMe().UserId) {
					w_strKM = "0.0km";
				}
				
				w_strDistance = w_strKM;
				
				tv_location.setText(String.format("%s", w_strDistance));
				tv_time.setText(String.format("%s", w_strTime));

				// Calls the listener without a null check, so this layout needs a non-null
				// listener.
				rly_list_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_topicListActionListener.onTopicList_Delete(w_topicInfo);
					}
				});

				// Disabled before the listener is attached. A disabled view does not deliver
				// clicks, so the handler stays inert unless something enables the view later.
				rly_video_camera.setEnabled(false);
				rly_video_camera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_topicListActionListener.onTopicList_onVideoCallBtnClick(w_topicInfo);
					}
				});
			}
		}
	  }

		return w_view;

	}

	public interface OnTopicList_ActionListener {
		ListView onTopicList_ListView();

		void onTopicList_Select(TopicInfo p_TopicInfo);

		void onTopicList_Message(TopicInfo p_TopicInfo);

		void onTopicList_Delete(TopicInfo p_TopicInfo);

		void onTopicList_ImageClick(TopicInfo p_topicInfo);

		void onTopicList_onVideoCallBtnClick(TopicInfo p_topicInfo);

	}

}
