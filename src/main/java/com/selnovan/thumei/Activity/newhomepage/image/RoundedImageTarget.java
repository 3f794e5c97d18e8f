/*
 * A Glide bitmap target that shows each loaded bitmap in its ImageView as a RoundedBitmapDrawable
 * with a fixed corner radius, built with the given Context's resources.
 */
package com.selnovan.thumei.Activity.newhomepage.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class RoundedImageTarget extends BitmapImageViewTarget {

    private Context context;
    private ImageView imageView;
    private float radius;

    public RoundedImageTarget(Context context, ImageView imageView, float radius) {
        super(imageView);
        this.context = context;
        this.imageView = imageView;
        this.radius = radius;
    }

    /**
     * Used instead of the base class's plain setImageBitmap; the radius is in pixels, and 0 leaves
     * square corners.
     */
    @Override
    protected void setResource(Bitmap bitmap) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
                context.getResources(), bitmap);
        roundedBitmapDrawable.setCornerRadius(radius);
        imageView.setImageDrawable(roundedBitmapDrawable);
    }
}
