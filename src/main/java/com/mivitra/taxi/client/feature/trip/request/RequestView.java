/*
 * A LinearLayout panel for picking a vehicle before a trip request, which switches between a
 * slider mode and a confirmation mode. setVehicleNears chooses the picker. When
 * Constants.TAXI_GROUP is set and the zone is not cross-zone, a VehSeekBar and VehicleLabel drive
 * selection, and one hidden VehicleHorizontalScrollView is kept per multi group. Otherwise a
 * single VehicleHorizontalScrollView lists every entry, and hidden VehicleRadioGroup children
 * track the multi groups. Callbacks from these child widgets all end in updateDriverNear, which
 * remembers the id and forwards it to the Listener. The injected fields exist only after
 * onFinishInflate, so the other methods must run after inflation.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.base.Predicate;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.IterableUtil;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * RequestView : view call request
 */
public class RequestView extends LinearLayout implements VehicleHorizontalScrollView.Listener, VehicleRadioGroup.Listener , VehSeekBar.Listener{

    /**
     * Filled by ButterKnife.inject in onFinishInflate; null before that.
     */
    @InjectView(R.id.containerSlider)
    LinearLayout             mContainerSlider;
    @InjectView(R.id.containerConfirmation)
    LinearLayout             mContainerConfirmation;
    @InjectView(R.id.vehicleRadioGroup)
    LinearLayout             mVehicleRadioGroup;
    @InjectView(R.id.containerVHSV)
    LinearLayout             mContainerVehicleHorizontalScrollView;
    @InjectView(R.id.vehicleLabel)
    VehicleLabel             mVehicleLabel;
    @InjectView(R.id.vehSeekBar)
    VehSeekBar               mVehSeekBar;
    @InjectView(R.id.containerVehicleRadio)
    HorizontalScrollView     mContainerVehicleRadio;
    @InjectView(R.id.vDivider)
    View mDividerView;
    @InjectView(R.id.tvCreditCard)
    TextView mTextViewCreditCard;
    @InjectView(R.id.containPromo)
    View mContainPromo;
    @InjectView(R.id.tvETAFare)
    View mTVETAFare;

    private Listener mListener;
    private List<VehicleNear> mVehicleNears;
    private boolean          isConfirmationView;
    private String mCurrentVehicleId;
    /**
     * The scroll view the page buttons act on: in group mode it is the one shown for the selected
     * group, otherwise it is the single list built in setVehicleNears.
     */
    private VehicleHorizontalScrollView mContainVehicle;
    /**
     * Zone flag from the last setVehicleNears call; starts false, and a change clears all built
     * picker views.
     */
    private boolean isCrossZone;

    /**
     * Treats the id as a group id, so the matching child list is expanded rather than the id being
     * reported directly.
     */
    @Override
    public void onVehicleNearChanged(String vehGroupId,boolean fromUser) {
        setSelectedVehicleRadioGroup(vehGroupId,fromUser);
    }

    /**
     * Scrolls one page left; does nothing until a scroll view has been attached.
     */
    @OnClick(R.id.imbPre)
    void onPreClick(){
        if(mContainVehicle != null){
            mContainVehicle.pageScroll(FOCUS_LEFT);
        }
    }

    @OnClick(R.id.imbNext)
    void onNextClick(){
        if(mContainVehicle != null){
            mContainVehicle.pageScroll(FOCUS_RIGHT);
        }
    }

    /**
     * In group mode an id from a horizontal list is a concrete vehicle and is reported as is; in
     * the other mode it may be a group, so it goes through group expansion.
     */
    @Override
    public void onVehicleNearHorizontalChanged(String vehGroupId, boolean fromUser) {
        if(Constants.TAXI_GROUP && !isCrossZone){
            updateDriverNear(vehGroupId,fromUser);
        }else{
            setSelectedVehicleRadioGroup(vehGroupId,fromUser);
        }
    }

    @Override
    public void onHideNext(boolean isHideNext) {
            findViewById(R.id.imbNext).setVisibility(isHideNext ? INVISIBLE : VISIBLE);
    }

    /**
     * The sense is the reverse of onHideNext: true makes imbPre visible.
     * setSelectedVehicleRadioGroup reads isIsHidePre in the same sense.
     */
    @Override
    public void onHidePre(boolean isHidePre) {
        findViewById(R.id.imbPre).setVisibility(isHidePre ? VISIBLE : INVISIBLE);
    }

    @Override
    public void backToHome() {
        if (mListener != null){
            mListener.backToHome();
        }
    }

    /**
     * Receives the resolved vehicle id, with fromUser passed through unchanged from the child
     * widget that raised the change.
     */
    public interface Listener{

        void onVehicleChanged(String vehicleId,boolean fromUser);
        void backToHome();

    }

    public RequestView(Context context) {
        super(context);
    }

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The seek bar option is reported directly without looking up a group.
     */
    @Override
    public void onVehicleViewOptionChanged(String vehId,boolean fromUser) {
        updateDriverNear(vehId,fromUser);

    }

    /**
     * The single exit point for a selection. The id is stored so that setVehicleNears can reselect
     * it on the seek bar after the list is refreshed.
     */
    private void updateDriverNear(String vehicleId,boolean fromUser){
        mCurrentVehicleId = vehicleId;
        if(mListener != null) {
            mListener.onVehicleChanged(vehicleId,fromUser);
        }
        Log.e("RequestView", "updateDriverNear - " + vehicleId);

    }

    /**
     * The listener is registered only after inject, because mVehSeekBar is null until then.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        mVehSeekBar.setListener(this);
    }

    /**
     * The list is stored first because updateVehicleRadioGroup reads mVehicleNears. For example, a
     * call with isCrossZone true after one with false runs removeAllView, which clears
     * mCurrentVehicleId and mContainVehicle so both are rebuilt below.
     */
    public void setVehicleNears(List<VehicleNear> vehicleNears,boolean isCrossZone){
        mVehicleNears = vehicleNears;
        if(this.isCrossZone != isCrossZone){
            removeAllView();
        }
        this.isCrossZone = isCrossZone;
        if(Constants.TAXI_GROUP && !isCrossZone){
            mVehSeekBar.setVisibility(VISIBLE);
            mVehicleLabel.setVisibility(VISIBLE);
            mContainerVehicleRadio.setVisibility(GONE);
            updateVehicleHorizontalScrollView(vehicleNears);
            mVehicleLabel.setVehicleNears(vehicleNears);
            mVehSeekBar.setVehicleNears(vehicleNears);
            // Restores the remembered vehicle on the refreshed seek bar; this is null after a zone
            // change.
            mVehSeekBar.setSelectedVehicle(mCurrentVehicleId);

        }else{
            mVehSeekBar.setVisibility(GONE);
            mVehicleLabel.setVisibility(GONE);
            mContainerVehicleRadio.setVisibility(GONE);
            updateVehicleRadioGroup();
            // The single list is reused across refreshes and rebuilt only after removeAllView
            // clears it. Emptying the container first drops any per-group scroll views left from
            // group mode.
            if(mContainVehicle == null) {
                mContainVehicle = new VehicleHorizontalScrollView(getContext());
                mContainerVehicleHorizontalScrollView.removeAllViews();
                mContainerVehicleHorizontalScrollView.addView(mContainVehicle);
            }
            mContainVehicle.setListener(this);
            mContainVehicle.setVehicleNears(vehicleNears);
            // Next shows only when there are more than three entries and the list does not ask to
            // hide it: 4 vehicles can show it, 3 never do.
            findViewById(R.id.imbNext).setVisibility((vehicleNears.size() > 3 && !mContainVehicle.isIsHideNext()) ? VISIBLE : INVISIBLE );
            mContainVehicle.notifyDataSetChanged();
        }
    }

    /**
     * Resets the remembered id and the current scroll view, and empties both containers. The
     * scroll container is made visible again because setSelectedVehicleRadioGroup may have hidden
     * it. The null checks let this run before inflation.
     */
    public void removeAllView(){
        mCurrentVehicleId = null;
        mContainVehicle = null;
        if(mVehicleRadioGroup != null) {
            mVehicleRadioGroup.removeAllViews();
        }
        if (mContainerVehicleHorizontalScrollView != null){
            mContainerVehicleHorizontalScrollView.setVisibility(VISIBLE);
            mContainerVehicleHorizontalScrollView.removeAllViews();
        }
    }

    /**
     * Resolves the id to a top-level or child VehicleNear, hides every per-group widget and shows
     * the one whose entry has the same vehicle type, then reports that widget's vehicle id. When
     * nothing matches (a single-vehicle group or a child id), the given id is reported and the
     * container and divider are hidden.
     */
    private void setSelectedVehicleRadioGroup(String vehicleGroupId,boolean fromUser){
        final VehicleNear vehicleGroup = finVehicleNearByGroupId(vehicleGroupId);
        if (Constants.TAXI_GROUP && !isCrossZone){
            List<VehicleHorizontalScrollView> vehicleRadioGroups = getVehicleHorizontalScrollView();
            for (VehicleHorizontalScrollView group : vehicleRadioGroups){
                group.setVisibility(View.GONE);
            }
            mContainVehicle = getVehicleHorizontalScrollView(vehicleRadioGroups,vehicleGroup);
            if (mContainVehicle != null){
                mContainerVehicleHorizontalScrollView.setVisibility(VISIBLE);
                mDividerView.setVisibility(View.VISIBLE);
                mContainVehicle.setVisibility(View.VISIBLE);
                updateDriverNear(mContainVehicle.getVehicleId(),fromUser);
                // vehicleGroup is non-null here, since the lookup above matches only a non-null
                // group. The page buttons need more than three children in the group.
                findViewById(R.id.imbNext).setVisibility((vehicleGroup.getChild() != null && vehicleGroup.getChild().size() > 3) && !mContainVehicle.isIsHideNext() ? VISIBLE : INVISIBLE);
                findViewById(R.id.imbPre).setVisibility((vehicleGroup.getChild() != null && vehicleGroup.getChild().size() > 3) && mContainVehicle.isIsHidePre() ? VISIBLE : INVISIBLE );
            }else{
                updateDriverNear(vehicleGroupId,fromUser);
                mContainerVehicleHorizontalScrollView.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);
                findViewById(R.id.imbNext).setVisibility(INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(INVISIBLE);

            }
        }else{
            // Radio-group mode follows the same match, show and report steps, but inside the
            // horizontal radio container, and it leaves the page buttons alone.
            List<VehicleRadioGroup> vehicleRadioGroups = getVehicleRadioGroups();
            for (VehicleRadioGroup group : vehicleRadioGroups){
                group.setVisibility(View.GONE);
            }
            VehicleRadioGroup vehicleRadioGroup = getVehicleRadioGroup(vehicleRadioGroups,vehicleGroup);
            if (vehicleRadioGroup != null){
                mContainerVehicleRadio.setVisibility(VISIBLE);
                mDividerView.setVisibility(View.VISIBLE);
                vehicleRadioGroup.setVisibility(View.VISIBLE);
                updateDriverNear(vehicleRadioGroup.getVehicleId(),fromUser);
            }else{
                updateDriverNear(vehicleGroupId,fromUser);
                mContainerVehicleRadio.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Keeps one scroll view per multi group, matched by vehicle type. A group that is no longer
     * multi loses its view, and new views start hidden until selected. Views whose type no longer
     * appears in the list are not touched here.
     */
    private void updateVehicleHorizontalScrollView(List<VehicleNear> vehicleNears){
        List<VehicleHorizontalScrollView> vehicleRadioGroups = getVehicleHorizontalScrollView();
        VehicleHorizontalScrollView vehicleRadioGroup = null;
        for (final VehicleNear vehicleGroup : vehicleNears){
            vehicleRadioGroup = getVehicleHorizontalScrollView(vehicleRadioGroups,vehicleGroup);
            if (!vehicleGroup.isMulti()){
                if (vehicleRadioGroup != null){
                    mContainerVehicleHorizontalScrollView.removeView(vehicleRadioGroup);
                }
                continue;
            }
            if (vehicleRadioGroup == null){
                vehicleRadioGroup = new VehicleHorizontalScrollView(getContext());
                vehicleRadioGroup.setVisibility(View.GONE);
                mContainerVehicleHorizontalScrollView.addView(vehicleRadioGroup);
            }
            vehicleRadioGroup.setListener(this);
            vehicleRadioGroup.setVehicleNear(vehicleGroup);
        }
    }

    /**
     * Returns the first view whose entry has an equal vehicle type, or null; a null group never
     * matches.
     */
    private VehicleHorizontalScrollView getVehicleHorizontalScrollView(List<VehicleHorizontalScrollView> vehicleRadioGroups,final VehicleNear vehicleGroup){
        return IterableUtil.tryFind(vehicleRadioGroups, new Predicate<VehicleHorizontalScrollView>() {
            @Override
            public boolean apply(VehicleHorizontalScrollView input) {
                return vehicleGroup != null && input.getVehicleNear() != null && input.getVehicleNear().getVehicleType().equals(vehicleGroup.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Same pass over mVehicleNears for radio groups, which also adds or removes this view as a
     * listener together with the child view.
     */
    private void updateVehicleRadioGroup(){
        List<VehicleRadioGroup> vehicleRadioGroups = getVehicleRadioGroups();
        VehicleRadioGroup vehicleRadioGroup = null;
        for (final VehicleNear vehicleGroup : mVehicleNears){
            vehicleRadioGroup = getVehicleRadioGroup(vehicleRadioGroups,vehicleGroup);
            if (!vehicleGroup.isMulti()){
                if (vehicleRadioGroup != null){
                    vehicleRadioGroup.removeListener(this);
                    mVehicleRadioGroup.removeView(vehicleRadioGroup);
                }
                continue;
            }
            if (vehicleRadioGroup == null){
                vehicleRadioGroup = new VehicleRadioGroup(getContext());
                vehicleRadioGroup.addListener(this);
                vehicleRadioGroup.setVisibility(View.GONE);
                mVehicleRadioGroup.addView(vehicleRadioGroup);
            }
            vehicleRadioGroup.setVehicleNear(vehicleGroup);
        }
    }

    private VehicleRadioGroup getVehicleRadioGroup(List<VehicleRadioGroup> vehicleRadioGroups,final VehicleNear vehicleGroup){
        return IterableUtil.tryFind(vehicleRadioGroups, new Predicate<VehicleRadioGroup>() {
            @Override
            public boolean apply(VehicleRadioGroup input) {
                return vehicleGroup != null && input.getVehicleNear() != null && input.getVehicleNear().getVehicleType().equals(vehicleGroup.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Casts every child, so the radio container must hold only VehicleRadioGroup views.
     */
    private List<VehicleRadioGroup> getVehicleRadioGroups(){
        List<VehicleRadioGroup> vehicleRadioGroups = new ArrayList<>();
        for (int i=0; i<mVehicleRadioGroup.getChildCount();i++){
            vehicleRadioGroups.add((VehicleRadioGroup) mVehicleRadioGroup.getChildAt(i));
        }
        return vehicleRadioGroups;
    }

    /**
     * Both modes put only VehicleHorizontalScrollView children in this container, which keeps the
     * cast valid.
     */
    private List<VehicleHorizontalScrollView> getVehicleHorizontalScrollView(){
        List<VehicleHorizontalScrollView> vehicleRadioGroups = new ArrayList<>();
        for (int i=0; i<mContainerVehicleHorizontalScrollView.getChildCount();i++){
            vehicleRadioGroups.add((VehicleHorizontalScrollView) mContainerVehicleHorizontalScrollView.getChildAt(i));
        }
        return vehicleRadioGroups;
    }

    private Predicate<VehicleNear>  findVehicleNear(final String vehGroupId){
        return new Predicate<VehicleNear>() {
                    @Override
                    public boolean apply(VehicleNear input) {
                        return input.getVehicleType().equals(vehGroupId);
                    }
                };
    }

    /**
     * Searches the top-level entries first, then each group's children in list order, and returns
     * the first match or null.
     */
    private VehicleNear finVehicleNearByGroupId(String groupId){
        VehicleNear vehicleNear = IterableUtil.tryFind(mVehicleNears,findVehicleNear(groupId)).orNull();
        if (vehicleNear == null){
            // not a top-level group: search the children of each group
            for (VehicleNear near : mVehicleNears){
                if (near.getChild() != null){
                    vehicleNear = IterableUtil.tryFind(near.getChild(),findVehicleNear(groupId)).orNull();
                    if (vehicleNear != null){
                        break;
                    }
                }

            }
        }
        return vehicleNear;
    }


    public void setListener(Listener listener){
        this.mListener = listener;
    }

    /**
     * In a cross zone the promo and ETA fare rows are hidden; the vehicle slider gives way to the
     * confirmation block in both cases.
     */
    public void showConfirmationView(boolean isCrossZone){
        setConfirmationView(true);
        if(isCrossZone){
            mContainPromo.setVisibility(GONE);
            mTVETAFare.setVisibility(GONE);
        }else{
            mContainPromo.setVisibility(VISIBLE);
            mTVETAFare.setVisibility(VISIBLE);
        }
        mContainerSlider.setVisibility(GONE);
        mContainerConfirmation.setVisibility(VISIBLE);
    }

    public void showRequestView(){
        setConfirmationView(false);
        mContainerSlider.setVisibility(VISIBLE);
        mContainerConfirmation.setVisibility(GONE);
    }

    public boolean isConfirmationView() {
        return isConfirmationView;
    }

    private void setConfirmationView(boolean confirmationView) {
        isConfirmationView = confirmationView;
    }

    /**
     * Keeps the last four characters behind a prefix, so "1234567890" becomes "***7890". An empty
     * value, or one of four characters or fewer, is shown unchanged.
     */
    public void setSelectedCard(String mask){
        if(TextUtils.isEmpty(mask) == false && mask.length() > 4){
            mask = mask.substring(mask.length() -4, mask.length());
            mask = "***" + mask;
        }
        mTextViewCreditCard.setText(mask);
    }

    public void setSelectedCard(int resId){
        mTextViewCreditCard.setText(resId);
    }

}
