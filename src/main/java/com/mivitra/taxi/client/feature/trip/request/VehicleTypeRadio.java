package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Vehicle radio of the horizontal scroll view (root of vehicle_type_radio): the vehicle's picture,
 * loaded with Picasso, sits above its name.
 */
public class VehicleTypeRadio extends VehicleRadio implements Target
{
    public VehicleTypeRadio(Context context)
    {
        super(context);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the picture scaled down to at most the button width. The radio itself is the target,
     * so a new url replaces any load still running for it.
     */
    void setUrl(Picasso picasso, String url, int width)
    {
        picasso.load(url).resize(width, 0).onlyScaleDown().into(this);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
    {
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
    }

    /**
     * A picture that fails to load leaves the name alone.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable)
    {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable)
    {
    }
}
