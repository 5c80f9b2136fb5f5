package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of vehicle names under VehSeekBar (root of vehicle_text_view). Each name is centred on its
 * seek bar node: the bar's side padding comes from PaddingUtils for the same count and the nodes
 * are spread evenly between, so at the same width the labels line up. A single vehicle is centred.
 */
public class VehicleTextView extends View
{
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private List<VehicleNear> mVehicleNears = new ArrayList<>();

    public VehicleTextView(Context context)
    {
        this(context, null);
    }

    public VehicleTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VehicleTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size_12));
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.text));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    void setVehicleNears(List<VehicleNear> vehicleNears)
    {
        mVehicleNears = vehicleNears;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int count = mVehicleNears.size();
        float baseline = getPaddingTop() - mTextPaint.getFontMetrics().ascent;
        int padding = PaddingUtils.paddingRadio(getContext(), count);
        for (int i = 0; i < count; i++)
        {
            float x = count < 2 ? getWidth() / 2f : padding + (getWidth() - 2f * padding) * i / (count - 1);
            canvas.drawText(mVehicleNears.get(i).getDisplayName(), x, baseline, mTextPaint);
        }
    }
}
