package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.widget.RadioGroup;

import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import java.util.ArrayList;
import java.util.List;

/**
 * One radio per child vehicle of a multi-vehicle group, used outside the seek bar mode. The
 * listeners hear only the user's picks; setVehicleNear keeps the picked child when it is still
 * listed and otherwise checks the first one.
 */
public class VehicleRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener
{
    public interface Listener
    {
        void onVehicleViewOptionChanged(String vehicleId, boolean fromUser);
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private VehicleNear mVehicleNear;
    /**
     * Set while setVehicleNear rebuilds the radios, so its checks are not reported.
     */
    private boolean mIsCheckedInternally;

    public VehicleRadioGroup(Context context)
    {
        super(context);
        setOrientation(HORIZONTAL);
        setOnCheckedChangeListener(this);
    }

    void addListener(Listener listener)
    {
        mListeners.add(listener);
    }

    void removeListener(Listener listener)
    {
        mListeners.remove(listener);
    }

    VehicleNear getVehicleNear()
    {
        return mVehicleNear;
    }

    /**
     * Vehicle type of the checked child.
     */
    String getVehicleId()
    {
        return ((VehicleRadio) findViewById(getCheckedRadioButtonId())).getVehicleId();
    }

    void setVehicleNear(VehicleNear vehicleNear)
    {
        mVehicleNear = vehicleNear;
        String checkedId = getCheckedRadioButtonId() != -1 ? getVehicleId() : null;
        mIsCheckedInternally = true;
        clearCheck();
        removeAllViews();
        for (VehicleNear child : vehicleNear.getChild())
        {
            VehicleRadio radio = new VehicleRadio(getContext());
            radio.setVehicleId(child.getVehicleType());
            radio.setGroupId(vehicleNear.getVehicleType());
            radio.setText(child.getDisplayName());
            addView(radio);
            if (child.getVehicleType().equals(checkedId))
            {
                check(radio.getId());
            }
        }
        if (getCheckedRadioButtonId() == -1 && getChildCount() > 0)
        {
            check(getChildAt(0).getId());
        }
        mIsCheckedInternally = false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (!mIsCheckedInternally && checkedId != -1)
        {
            String vehicleId = ((VehicleRadio) findViewById(checkedId)).getVehicleId();
            for (Listener listener : new ArrayList<>(mListeners))
            {
                listener.onVehicleViewOptionChanged(vehicleId, true);
            }
        }
    }
}
