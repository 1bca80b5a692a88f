/*
 * Feeds a ViewPager one new ImageView for each banner entry, loaded from that entry's image URL
 * with the book drawable as both placeholder and error image. Pages are never reused.
 * instantiateItem adds the view to the container and returns the view itself as the page key,
 * isViewFromObject matches by identity, and destroyItem removes that same view.
 */
package com.peldalor.loveenglish.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldalor.loveenglish.R;
import com.peldalor.loveenglish.bean.Banner;
import com.peldalor.loveenglish.image.ImageLoader;

import java.util.List;

/**
 * 首页轮播图，每页一张图片
 */
public class BannerAdapter extends PagerAdapter {
    private final List<Banner.DataEntity> banners;
    private final Context context;

    public BannerAdapter(List<Banner.DataEntity> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(context, banners.get(position).getImgUrl(), R.drawable.book, R.drawable.book, imageView, 1);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
