package com.dalvenix.gogotalk.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.dalvenix.gogotalk.data.BannerInfo;

import java.util.List;

/**
 * Pages of MainActivity's banner pager: one image per BannerInfo, filling the banner area. A tap
 * opens the banner's LinkUrl with ACTION_VIEW; a banner with an empty LinkUrl does nothing, as the
 * other banners in the app behave.
 */
public class UltraPagerAdapter extends PagerAdapter {

    private Context m_context;
    private List<BannerInfo> m_arrBanners;

    /** p_isMultiScr (MainActivity passes false) does not change this adapter's pages. */
    public UltraPagerAdapter(Context p_context, boolean p_isMultiScr, List<BannerInfo> p_arrBanners) {
        m_context = p_context;
        m_arrBanners = p_arrBanners;
    }

    @Override
    public int getCount() {
        return m_arrBanners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final BannerInfo info = m_arrBanners.get(position);
        ImageView iv = new ImageView(m_context);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(m_context).load(info.imageUrl).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.LinkUrl != null && !info.LinkUrl.isEmpty())
                    m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.LinkUrl)));
            }
        });
        container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return iv;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
