/*
 * Binds ZzalInfo records to grid cells of the item_photo_user layout, reusing convertView when one
 * is supplied. Each cell shows a thumbnail plus the author's name, sex, age, comment, hit and
 * recommend counts, and elapsed time. The thumbnail is either the author's profile photo or the
 * first of the "###"-separated image URLs. When a listener was given, tapping a cell calls
 * onZzalList_Click with that record.
 */
package com.dalvenix.gogotalk.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.GogotalkApplication;
import com.dalvenix.gogotalk.R;
import com.dalvenix.gogotalk.data.ZzalInfo;
import com.dalvenix.gogotalk.util.Util;

import java.util.ArrayList;

public class ZzalListAdapter extends BaseAdapter {

	/**
	 * One view type for all cells, so any recycled convertView can be refilled.
	 */
	private static final int YOUR_ITEM_TYPE = 0;
	private static final int YOUR_ITEM_COUNT = 1;
	private ArrayList<ZzalInfo> m_lstZzals;
	private LayoutInflater m_layoutInflater;
	private GogotalkApplication m_app;

	private OnZzalList_ActionListener m_zzalListActionListener = null;

	private ImageLoader m_volleyImageLoader = null;

	public ZzalListAdapter(Context p_context, ArrayList<ZzalInfo> p_lstZzalInfos,
			OnZzalList_ActionListener p_zzalListActionListener) {
		m_app = (GogotalkApplication) p_context.getApplicationContext();
		m_layoutInflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_lstZzals = p_lstZzalInfos;
		m_zzalListActionListener = p_zzalListActionListener;
		m_volleyImageLoader = m_app.getImageLoader();

	}

	@Override
	public int getCount() {
		return m_lstZzals.size();
	}

	@Override
	public Object getItem(int position) {
		return m_lstZzals.get(position);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView means every field, visibility and listener must be set on each call.
		// Anything left unset keeps the values of a previous record.
		View w_view = convertView;

		if (w_view == null) {
			w_view = m_layoutInflater.inflate(R.layout.item_photo_user, parent, false);
		}

		if (m_lstZzals == null || m_lstZzals.size() == 0) {
			return w_view;
		}
		final ZzalInfo w_zzalInfo = m_lstZzals.get(position);

		if (w_zzalInfo != null) {
			final ImageView niv_user = (ImageView) w_view.findViewById(R.id.niv_user);
			TextView tv_name = (TextView) w_view.findViewById(R.id.tv_name);
			ImageView iv_sex = (ImageView) w_view.findViewById(R.id.iv_sex);
			TextView tv_age = (TextView) w_view.findViewById(R.id.tv_age);
			TextView tv_recommends = (TextView) w_view.findViewById(R.id.tv_recommends);
			TextView tv_visits = (TextView) w_view.findViewById(R.id.tv_visits);
			TextView tv_write_count = (TextView) w_view.findViewById(R.id.tv_write_count);
			TextView tv_time = (TextView) w_view.findViewById(R.id.tv_time);
			TextView tv_gif_mark = (TextView) w_view.findViewById(R.id.tv_gif_mark);


			// Without an image of its own, the GIF mark is hidden and the profile photo is used:
			// status 0 shows the checking drawable, status 2 shows the default picture for the
			// author's sex, and any other status loads PhotoURL.
			if (w_zzalInfo.ImageUrl == null || w_zzalInfo.ImageUrl.isEmpty() || w_zzalInfo.ImageUrl.equals(" ")) {
				tv_gif_mark.setVisibility(View.GONE);

				if (w_zzalInfo.UserInfo.ProfileCheckStatus == 0) {
					Glide.with(m_app).load(R.drawable.ic_image_checking_right).into(niv_user);
				} else if (w_zzalInfo.UserInfo.ProfileCheckStatus == 2) {
					if (w_zzalInfo.UserInfo.Sex == 0) {
						Glide.with(m_app).load(R.drawable.ic_default_mail).into(niv_user);
					} else {
						Glide.with(m_app).load(R.drawable.ic_default_femail).into(niv_user);
					}
				} else {

					Glide.with(m_app).load(w_zzalInfo.UserInfo.PhotoURL).into(niv_user);
				}

			} else {
				niv_user.setVisibility(View.VISIBLE);

				// Only the first "###"-separated URL becomes the thumbnail.
				String[] w_arrBuf = w_zzalInfo.ImageUrl.split("###");

				// rebuild the first image URL from its path segments
				String[] slugs = w_arrBuf[0].split("/");
				String url = "";
				int i = 0;
				for (String s : slugs){
					if(slugs.length - 1 > i) {
						url += s + "/";
					} else {
						url += s;
					}
					i++;
				}

				// The GIF mark is shown according to Util.isGif on the rebuilt URL, even while the
				// image is still awaiting its check.
				if(Util.isGif(url)) {
					tv_gif_mark.setVisibility(View.VISIBLE);
				} else {
					tv_gif_mark.setVisibility(View.GONE);
				}
				// ImageCheck 0 shows the checking drawable. Otherwise the rebuilt URL is loaded in
				// both sex branches.
				if(w_zzalInfo.ImageCheck == 0) {
					Glide.with(m_app).load(R.drawable.ic_image_checking_right).into(niv_user);
				} else {
					if(w_zzalInfo.UserInfo.Sex == 0) {
						Glide.with(m_app).load(url).into(niv_user);
					} else {
						Glide.with(m_app).load(url).into(niv_user);
					}

				}

			}

			String w_strTime = "";

			w_strTime = Util.getTimeIntervalExpression(w_zzalInfo.RegTime, w_zzalInfo.ServerTime);

			tv_name.setText(w_zzalInfo.UserInfo.NickName);

			if (w_zzalInfo.UserInfo.Sex == 0) {
				iv_sex.setBackgroundResource(R.drawable.ic_sex_mail_small);
				tv_name.setTextColor(m_app.getResources().getColor(R.color.male_color));
			} else {
				iv_sex.setBackgroundResource(R.drawable.ic_sex_femail_small);
				tv_name.setTextColor(m_app.getResources().getColor(R.color.female_color));
			}

			tv_age.setText(String.format("%d 세", w_zzalInfo.UserInfo.Age));

			// String concatenation turns the numeric counts into text, so TextView.setText does
			// not treat them as resource ids.
			tv_write_count.setText("" + w_zzalInfo.Comments);
			tv_visits.setText("" + w_zzalInfo.Hits);
			tv_recommends.setText("" + w_zzalInfo.Recommends);
			tv_time.setText(String.format("%s ", w_strTime));

			// The click listener is set only when a listener exists. A recycled cell therefore
			// keeps its previous listener if none was given, which is harmless since none would
			// have been set.
			if (m_zzalListActionListener != null) {
				w_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_zzalListActionListener.onZzalList_Click(w_zzalInfo);
					}
				});
			}

		}

		return w_view;
	}

	public interface OnZzalList_ActionListener {
		GridView onZzalList_ListView();

		void onZzalList_Click(ZzalInfo p_ZzalInfo);

		void onZzalList_Message(ZzalInfo p_ZzalInfo);

		void onZzalList_Delete(ZzalInfo p_ZzalInfo);

	}
}
