/*
 * A RadioButton carrying two string tags, a vehicle id and a group id, which callers set and read;
 * both stay null until set. Its onDraw and fading-edge overrides only defer to RadioButton.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button vehicle type
 * 
 */
public class VehicleRadio extends RadioButton
{
    private String mVehicleId;
    private String mGroupId;
    public VehicleRadio(Context context)
    {
        super(context);
    }

    public VehicleRadio(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VehicleRadio(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public String getVehicleId()
    {
        return mVehicleId;
    }

    /**
     * Stored as given, so null is accepted and later returned as is.
     */
    public void setVehicleId(String vehicleId)
    {
        this.mVehicleId = vehicleId;
    }

    public String getGroupId()
    {
        return mGroupId;
    }

    public void setGroupId(String mGroupId)
    {
        this.mGroupId = mGroupId;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    protected float getLeftFadingEdgeStrength()
    {
        return super.getLeftFadingEdgeStrength();
    }
}
