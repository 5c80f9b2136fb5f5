/*
 * Shows the vehicle names in a container as one VehicleTextView. The constructor inflates the
 * layout and binds mContainer, which setVehicleNears needs. Each call discards the container's
 * views, inflates a new label view at full width and content height, hands it the list and adds
 * it. After each call the container holds just that new view.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import java.util.List;

/**
 * vehicle text views
 * 
 */
public class VehicleLabel extends LinearLayout
{
    /**
     * horizontal vehicle text views
     */
    @InjectView(R.id.vehicleLabel) LinearLayout mContainer;

    public VehicleLabel(Context context)
    {
        this(context, null);
    }

    public VehicleLabel(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VehicleLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // init View
        inflate(context, R.layout.vehicle_labels, this);

        // init ButterKnife
        ButterKnife.inject(this);
    }

    /**
     * Rebuilds on every call rather than updating, and passes the list through unchanged to
     * VehicleTextView.
     */
    void setVehicleNears(List<VehicleNear> vehicleNears)
    {
        // remove all previous view
        mContainer.removeAllViews();

        // get horizontal labels
        VehicleTextView horizontalLabels = (VehicleTextView) inflate(getContext(),
                R.layout.vehicle_text_view, null);

        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

        horizontalLabels.setLayoutParams(params);
        horizontalLabels.setVehicleNears(vehicleNears);

        // add view
        mContainer.addView(horizontalLabels);
    }
}
