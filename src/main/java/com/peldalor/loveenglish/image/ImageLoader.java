/*
 * Loads a remote image into an ImageView with Glide. The image is decoded as a Bitmap, the
 * placeholder shows while it loads and the error drawable shows if loading fails.
 */
package com.peldalor.loveenglish.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ImageLoader {
    /**
     * 加载网络图片。type 0：裁成圆形（播放页旋转的封面）；type 1：原样显示
     */
    public static void load(Context context, String url, int placeholderId, int errorId, final ImageView view, int type) {
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap()
                .placeholder(placeholderId)
                .error(errorId);
        // Type 0 goes through a custom target that wraps the decoded bitmap in a circular
        // RoundedBitmapDrawable before showing it. Every other type, not only 1, takes the plain
        // path.
        if (type == 0) {
            request.into(new BitmapImageViewTarget(view) {
                @Override
                protected void setResource(Bitmap resource) {
                    // view is final so that this anonymous target can reach its resources and set
                    // the drawable.
                    RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                    circle.setCircular(true);
                    view.setImageDrawable(circle);
                }
            });
        } else {
            request.into(view);
        }
    }
}
