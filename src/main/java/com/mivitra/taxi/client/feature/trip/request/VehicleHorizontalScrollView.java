/*
 * Shows vehicle types as a horizontally scrolling row of radio buttons with an image and a label
 * each, and snaps the scroll to button boundaries. setVehicleNears builds or reuses one radio per
 * vehicle, sizes them so at most three fit the screen, and shrinks the label text until the widest
 * name fits. It also keeps one radio checked. The touch handlers, onScrollChanged and pageScroll
 * share mTracking (the current scroll offset) and mIsChanged (which holds off snapping while a
 * finger is down); index maps an offset to a button and animateToNode scrolls there. The Listener
 * hears about selections and about the hide-previous and hide-next states.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.common.base.Predicate;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.IterableUtil;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Horizontal list view vehicle
 * 
 */
public class VehicleHorizontalScrollView extends HorizontalScrollView implements RadioGroup.OnCheckedChangeListener,
        View.OnLayoutChangeListener
{

    /**
     * Callbacks for the owner: selection changes with the chosen vehicle id, the fallback to the
     * first radio, and the hide states computed while scrolling.
     */
    public interface Listener
    {
        /**
         * changedInternally is true when called from onCheckedChanged after a radio is checked,
         * and false when called from notifyDataSetChanged.
         */
        void onVehicleNearHorizontalChanged(String vehicleNearId, boolean changedInternally);
        void backToHome();
        void onHidePre(boolean isHide);
        void onHideNext(boolean isHide);
    }
    /**
     * Maximum number of vehicle buttons the screen width is divided into
     */
    public static final float DEFAULT_DIVIDER = 3.0f;
    /**
     * RadioGroup vehicle type
     */
    @InjectView(R.id.vehicle) RadioGroup mRadioGroup;
    /**
     * Filled through the inject adapter, and only when the context is a PsgActivity; it is handed
     * to every radio for loading its image.
     */
    @Inject Picasso mPicasso;
    private VehicleNear mVehicleNear;
    /**
     * The list the radios were last built from; index, animateToNode and onScrollChanged use its
     * size as the button count, so they expect setVehicleNears to have run.
     */
    private List<VehicleNear> mVehicleNears;
    private WindowManager   mWindowManager;
    private Listener        listener;
    /**
     * Pixel gap between buttons, also used as the offset when paging or re-centering at the very
     * start.
     */
    private int mOptionPadding;
    private boolean mInjected;
    /**
     * Set only around the programmatic check in setVehicleNears, so onCheckedChanged does not
     * report that check as a selection.
     */
    private boolean mIsCheckedInternally;
    /**
     * Both hide flags reset to false, without notifying the listener, when the scroll stays at
     * offset zero.
     */
    private boolean mIsHideNext = false;
    private boolean mIsHidePre = false;
    public VehicleHorizontalScrollView(Context context)
    {
        this(context, null);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VehicleHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // init View
        inflate(context, R.layout.vehicle_horizontal_scroll_view, this);

        // init ButterKnife
        ButterKnife.inject(this);

        mRadioGroup.setOnCheckedChangeListener(this);

        // Inject dependencies
        if (!mInjected)
        {
            // Injection only happens for a PsgActivity context; otherwise mPicasso stays null.
            if (context instanceof PsgActivity)
            {
                ((PsgActivity) context).inject(this);
                mInjected = true;
            }
        }

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mOptionPadding = getResources().getDimensionPixelSize(R.dimen.pad_28);

        Rect mTextBounds = new Rect();

        // Create the paint for displaying text
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getResources().getDisplayMetrics().density;
        float size = getResources().getDimensionPixelSize(R.dimen.size_12);
        mTextPaint.setTextSize(size);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(ContextCompat.getColor(context, R.color.text));
        mTextPaint.getTextBounds("W", 0, 1, mTextBounds);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mInterpolator = new DecelerateInterpolator();
        // Layout changes of the radio group trigger onLayoutChange, which scrolls back to the
        // checked radio.
        mRadioGroup.addOnLayoutChangeListener(this);
    }

    boolean isIsHideNext()
    {
        return mIsHideNext;
    }

    boolean isIsHidePre()
    {
        return mIsHidePre;
    }

    VehicleNear getVehicleNear()
    {
        return mVehicleNear;
    }

    /**
     * The parent's children become the buttons, so vehicleNear must not be null.
     */
    void setVehicleNear(VehicleNear vehicleNear)
    {
        mVehicleNear = vehicleNear;
        setVehicleNears(vehicleNear.getChild());
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Splits the screen width, not the view width, into at most three buttons, with a gap before,
     * between and after them. Example: a 1080-pixel screen, 56-pixel padding and five vehicles
     * give (1080 - 56 × 4) / 3 = 285; two vehicles give (1080 - 56 × 3) / 2 = 456.
     */
    private int getButtonWidth(float size)
    {
        if (size > DEFAULT_DIVIDER)
        {
            size = DEFAULT_DIVIDER;
        }
        Display display = mWindowManager.getDefaultDisplay();
        Point size1 = new Point();
        display.getSize(size1);
        return (int) ((size1.x - (mOptionPadding * (1 + size))) / size);
    }

    /**
     * Reconciles the radios with the new list in place. A radio matching a vehicle type is reused
     * and keeps its checked state, new types get freshly inflated radios, order follows the list,
     * and radios whose type is gone are removed at the end.
     */
    void setVehicleNears(List<VehicleNear> vehicleNears)
    {
        mVehicleNears = vehicleNears;

        // Existing radios
        List<VehicleTypeRadio> vehicleRadioList = getVehicleRadios();

        // Update existing vehicleViews to VehicleNears and adds new VehicleViews as needed
        int width = getButtonWidth(vehicleNears.size());
        // Each radio's image URL is this base URL followed by the vehicle's getIs value.
        String url = DeviceDB.getInstance(getContext()).getImageUrl();
        float maxWidth = 0f;
        String maxCharacter = "";
        for (int i = 0; i < vehicleNears.size(); i++)
        {
            // Reuse VehicleView if is exists
            final VehicleNear vehicle = vehicleNears.get(i);
            VehicleTypeRadio vehicleRadio = findVehicleRadio(vehicleRadioList, vehicle.getVehicleType());

            if (vehicleRadio == null)
            {
                vehicleRadio = (VehicleTypeRadio) inflate(getContext(),
                        R.layout.vehicle_type_radio, null);
                mRadioGroup.addView(vehicleRadio);
            }

            // Positions come from the snapshot taken before the loop, so a new radio has index -1
            // and is always moved to slot i, and an existing radio is moved only when its old slot
            // differs from i.
            int index = vehicleRadioList.indexOf(vehicleRadio);
            if (i != index)
            {
                mRadioGroup.removeView(vehicleRadio);
                mRadioGroup.addView(vehicleRadio, i);
            }

            // Weight 1 shares any spare width of the group evenly on top of the fixed button
            // width.
            vehicleRadio.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            vehicleRadio.setVehicleId(vehicle.getVehicleType());
            vehicleRadio.setUrl(mPicasso, url + vehicle.getIs(), width);
            vehicleRadio.setText(vehicle.getDisplayName());
            // compare string length with different typeface
            float size = mTextPaint.measureText(vehicle.getDisplayName());
            // The first name always sets the maximum and only wider ones replace it, so
            // maxCharacter ends as the widest label at the current paint size.
            if (0 == maxWidth || size > maxWidth)
            {
                maxWidth = size;
                maxCharacter = vehicle.getDisplayName();
            }
        }
        // adjust font size if text length is out of width
        float textSize = mTextPaint.getTextSize();
        // Shrinks one pixel at a time until the widest label fits a button. mTextPaint keeps the
        // smaller size, so later calls start from it and the text never grows back.
        while (maxWidth > width)
        {
            textSize--;
            mTextPaint.setTextSize(textSize);
            maxWidth = mTextPaint.measureText(maxCharacter);
        }
        // Applied to every radio now in the group, including ones removeRadio is about to drop.
        setTextSize(textSize);

        // Remove any unused radios
        removeRadio(vehicleRadioList, vehicleNears);

        // Make sure there is always a radio selected
        if (mRadioGroup.getCheckedRadioButtonId() == -1)
        {
            mIsCheckedInternally = true;
            mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
            mIsCheckedInternally = false;

            // Let listener knows that back to home
            if (listener != null)
            {
                // Sent in place of a selection callback, since the check above is flagged as
                // internal.
                listener.backToHome();
            }
        }
    }

    /**
     * The size is in raw pixels to match the paint measurements it came from.
     */
    private void setTextSize(float size)
    {
        List<VehicleTypeRadio> vehicleRadioList = getVehicleRadios();
        for (VehicleTypeRadio radio : vehicleRadioList)
        {
            radio.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Expects a checked radio; with none, the lookup yields null and the call fails.
     */
    String getVehicleId()
    {
        return ((VehicleTypeRadio) mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId()))
                .getVehicleId();
    }

    /**
     * Keeps mTracking equal to the scroll offset. Away from offset zero it recomputes the hide
     * states from the nearest button. Once no finger is down and the offset moved under 2 pixels
     * since the last change, it snaps to a button once; mIsChanged then blocks further snaps until
     * the next touch.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        mTracking = l;

        if (l == 0 && oldl == 0)
        {
            mIsHidePre = false;
            mIsHideNext = false;
        }
        else
        {
            int indexOf = index(mTracking);
            if(listener != null)
            {
                int size = mVehicleNears.size();
                // Example: with six vehicles and nearest button 3, 6 - 3 == 3 so hide-next is
                // true; with three or fewer vehicles it is always true.
                mIsHideNext = size <= 3 || size - indexOf == 3;
                listener.onHideNext(mIsHideNext);
                // True for any button past the first.
                mIsHidePre = indexOf >= 1;
                listener.onHidePre(mIsHidePre);
            }
            // Check child
            if (!mIsChanged && Math.abs(l - oldl) < 2)
            {
                mIsChanged = true;
                refreshView();
            }
        }
    }


    /**
     * Replaces default paging. Moving right steps one view width past the current offset, or past
     * half the padding at the start, clamped so the page does not pass the content's right edge.
     * Moving left steps one width back, clamped at 0. The target becomes a button index that is
     * scrolled to without rounding forward, and the move is always reported as handled.
     */
    @Override
    public boolean pageScroll(int direction)
    {
        boolean right = direction == View.FOCUS_RIGHT;
        int width = getWidth();
        int left;
        if (right)
        {
            left = width + (getScrollX() > 0 ? getScrollX() : mOptionPadding / 2);
            int count = getChildCount();
            if (count > 0)
            {
                View view = getChildAt(0);
                if (left + width > view.getRight())
                {
                    left = view.getRight() - width;
                }
            }
        }
        else
        {
            left = getScrollX() - width;
            if (left < 0)
            {
                left = 0;
            }
        }
        int indexOf = index(left);
        animateToNode(indexOf, false);
        return true;
    }

    /**
     * Distance of the latest move from the last recorded focus point, checked when the finger
     * lifts.
     */
    private float mScrollX;
    private boolean mIsChanged;
    private Interpolator mInterpolator;
    /**
     * Focus X, recorded on down and on each move of at least 2 pixels.
     */
    private float mLastFocusX;

    /**
     * Only records the gesture start here: the focal point, plus mIsChanged, which blocks snapping
     * in onScrollChanged until the finger lifts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();

        final boolean pointerUp =
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0;
        // Averages all pointers except one leaving with ACTION_POINTER_UP, so it does not pull the
        // focus; a last single pointer lifts with ACTION_UP, so div stays at least 1.
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++)
        {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                mLastFocusX = focusX;
                mIsChanged = true;
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();

        final boolean pointerUp =
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

        // Determine focal point
        float sumX = 0;
        final int count = ev.getPointerCount();
        for (int i = 0; i < count; i++)
        {
            if (skipIndex == i) continue;
            sumX += ev.getX(i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;

        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_MOVE:
            {
                // The reference point advances only after a move of at least 2 pixels, so small
                // jitter builds up against the same point.
                mScrollX = Math.abs(mLastFocusX - focusX);
                if (mScrollX >= 2)
                {
                    mLastFocusX = focusX;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                mIsChanged = false;
                // A lift after a move of at most 5 pixels snaps at once; a larger one leaves the
                // snap to onScrollChanged as the fling slows.
                if (mScrollX <= 5)
                {
                    refreshView();
                }
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Snaps from mTracking to its nearest button, taking the next slot when that is closer.
     */
    private void refreshView()
    {
        int indexOf = index(mTracking);
        animateToNode(indexOf, true);
    }

    /**
     * Maps a scroll offset to the nearest button by cutting the content width into 2(n-1) half
     * steps and rounding. Example: content 1200 pixels and four vehicles give step = 1201 / 6 =
     * 200; offset 350 gives (1 + 1) / 2 = 1, offset 650 gives (1 + 3) / 2 = 2. One vehicle or none
     * returns 0. The content must be laid out wide enough that step is not zero.
     */
    private int index(int tracking)
    {
        int measuredWidth = getChildAt(0).getWidth();
        int node = 0;
        int size = mVehicleNears.size();
        if (size > 1)
        {
            int step = (measuredWidth + 1) / ((size - 1) * 2);
            node = (1 + (tracking / step)) / 2;
        }
        return node;
    }

    private int mTracking;
    private TextPaint mTextPaint;

    /**
     * Animates the scroll from mTracking to the slot start node × (padding + button width); with
     * forward set it takes the next slot's start when closer. Example: slot 341, node 1, mTracking
     * 600: |600 - 341| = 259 > |600 - 682| = 82, so it goes to 682. Each frame's scrollTo feeds
     * onScrollChanged.
     */
    private void animateToNode(int node, boolean forward)
    {
        int buttonWidth = getButtonWidth(mVehicleNears.size());
        int start = node * (mOptionPadding + buttonWidth);
        int end = (1 + node) * (mOptionPadding + buttonWidth);

        int destination = start;
        if (forward && Math.abs(mTracking - start) > Math.abs(mTracking - end))
        {
            destination = end;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mTracking, destination);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(mInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        valueAnimator.start();
    }

    /**
     * Reports only checks not flagged by mIsCheckedInternally, resolving the radio by its view id.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        if (!mIsCheckedInternally)
        {
            VehicleTypeRadio button = (VehicleTypeRadio) group.findViewById(checkedId);
            if (button != null)
            {
                String vehicleViewId = button.getVehicleId();
                if (listener != null)
                {
                    listener.onVehicleNearHorizontalChanged(vehicleViewId, true);
                }
            }
        }
    }

    /**
     * A radio stays when any vehicle in the new list has its id; otherwise it is removed, clearing
     * the group's selection first if it was checked.
     */
    private void removeRadio(List<VehicleTypeRadio> localList, final List<VehicleNear> vehicles)
    {
        for (final VehicleTypeRadio vehicleRadio : localList)
        {
            boolean used = IterableUtil.any(vehicles, new Predicate<VehicleNear>()
            {
                @Override
                public boolean apply(VehicleNear input)
                {
                    return vehicleRadio.getVehicleId().equals(input.getVehicleType());
                }
            });

            if (!used)
            {
                if (vehicleRadio.isChecked())
                {
                    mRadioGroup.clearCheck();
                }
                mRadioGroup.removeView(vehicleRadio);
            }
        }
    }

    /**
     * Snapshot of the group's children in order; every child must be a VehicleTypeRadio or the
     * cast fails.
     */
    private List<VehicleTypeRadio> getVehicleRadios()
    {
        ArrayList<VehicleTypeRadio> arrayList = new ArrayList<>();
        for (int i = 0; i < mRadioGroup.getChildCount(); i++)
        {
            arrayList.add((VehicleTypeRadio) mRadioGroup.getChildAt(i));
        }
        return arrayList;
    }

    /**
     * First radio whose vehicle id equals vehicleId, or null when none does.
     */
    private VehicleTypeRadio findVehicleRadio(List<VehicleTypeRadio> vehicleRadios,
            final String vehicleId)
    {
        return IterableUtil.tryFind(vehicleRadios, new Predicate<VehicleTypeRadio>()
        {
            @Override
            public boolean apply(VehicleTypeRadio vehicleRadio)
            {
                return vehicleRadio.getVehicleId().equals(vehicleId);
            }
        }).orNull();
    }

    /**
     * Re-sends the current selection with changedInternally false, and like getVehicleId needs a
     * checked radio.
     */
    public void notifyDataSetChanged()
    {
        if (listener != null)
        {
            listener.onVehicleNearHorizontalChanged(getVehicleId(), false);
        }
    }

    /**
     * Runs for the radio group. When its right edge moves, the scroll position is reset to the
     * checked radio's left edge, or half the padding when that is 0. It then animates to that
     * radio's index without rounding forward, so a checked radio is required.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        Log.e("onLayoutChange", left + " - " + right + " - " + oldLeft + " - " + oldRight);
        if(oldRight != right)
        {
            View viewById = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            mTracking = viewById.getLeft() != 0 ? viewById.getLeft(): mOptionPadding/2;
            int buttonIndex = mRadioGroup.indexOfChild(viewById);
            animateToNode(buttonIndex, false);
        }
    }
}
