/*
 * A SeekBar that works as a vehicle picker: the track is split into evenly spaced nodes, one per
 * entry of the vehicle list, and the thumb shows the icon of the vehicle whose node is nearest.
 * Progress changes map to a node index through indexVehFromSeekBar; when that index changes, the
 * icon is loaded with Picasso, cropped round, cached by vehicle type and swapped into the thumb
 * layer. Releasing a drag animates the thumb onto its node and reports the type with isUser true,
 * while setSelectedVehicle does the same from code and reports false. onFinishInflate must run
 * before setVehicleNears or a touch, since both read mThumb.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.SeekBar;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers itself as its own change listener in init, so drag events arrive through the three
 * OnSeekBarChangeListener methods below.
 */
public class VehSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private LayerDrawable mThumb;
    private Interpolator mInterpolator;
    private Drawable mNode;
    private Drawable mDrawableBackground;

    /**
     * Holds each pending Picasso Target from onPrepareLoad until its load succeeds or fails, so
     * the anonymous target stays strongly referenced while Picasso works.
     */
    Set<Target> mVehicleTargets = new HashSet<>();
    /**
     * Rounded thumb icons keyed by vehicle type, filled only by loadVehicle.
     */
    private HashMap<String, Drawable> mVehicleBitmap = new HashMap<>();
    private List<VehicleNear> mVehicleNears = new ArrayList<>();
    /**
     * Index of the node whose icon the thumb shows; -1 means none yet, so the first computed index
     * always counts as a change.
     */
    private int mCurrentIndex = -1;
    private Picasso mPicasso;
    private Listener listener;
    private float mTouchDownX;
    /**
     * Progress at the start of the current drag, used as the animation start when the drag barely
     * changed anything.
     */
    private int mTracking;
    /**
     * Number of user-caused progress changes since the last drag started.
     */
    private int mChanged;
    private int mScaledTouchSlop;
    /**
     * Whether the last ACTION_DOWN landed within the thumb's horizontal bounds.
     */
    private boolean isInSideThumb;

    public VehSeekBar(Context context) {
        this(context, null);
    }

    public VehSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VehSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        setOnSeekBarChangeListener(this);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNode = ContextCompat.getDrawable(getContext(), R.drawable.ic_seek_node);
        assert mNode != null;
        mNode.setBounds(0, 0, mNode.getIntrinsicWidth(), mNode.getIntrinsicHeight());
        // The thumb must be a LayerDrawable with a layer of id normal, because setThumbT replaces
        // that layer with the vehicle icon.
        mThumb = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.veh_seek_bar);
        mDrawableBackground = ContextCompat.getDrawable(getContext(), R.drawable.ic_seek_background);
        setThumb(mThumb);
        mInterpolator = new DecelerateInterpolator();
        // The same interpolator instance also eases the snap animation in animateToNode.
        setInterpolator(mInterpolator);
    }

    /**
     * call when change in seek bar
     *
     * @param seekBar  seek bar
     * @param progress seek progress
     * @param fromUser is user change?
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // count if from user
        if (fromUser) mChanged++;
        // if have point vehicle
        if (!mVehicleNears.isEmpty()) {
            // nearest node index
            int index = indexVehFromSeekBar(seekBar);
            // picked vehicle
            VehicleNear vehicleNear = mVehicleNears.get(index);
            // The image is loaded only when the nearest node changes, not on every progress step
            // of a drag.
            if (mCurrentIndex != index) {
                // if changed
                mCurrentIndex = index;
                // load vehicle image
                loadAndCacheVehicle(vehicleNear);
            }
        }
    }

    /**
     * call when start tracking
     *
     * @param seekBar seek bar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both values are reset per drag so animateToNode can tell a real drag from a small
        // change.
        mChanged = 0;
        mTracking = seekBar.getProgress();
    }

    /**
     * do something when stop tracking
     *
     * @param seekBar seek bar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no vehicles there is no node to settle on.
        if (mVehicleNears.isEmpty()) {
            return;
        }
        // The node is chosen from the progress at release, rounded to the nearest node by
        // indexVehFromSeekBar.
        int index = indexVehFromSeekBar(seekBar);
        VehicleNear vehicleNear = mVehicleNears.get(index);
        String id = vehicleNear.getVehicleType();
        animateToNode(index, true);

        if (listener != null) {
            listener.onVehicleNearChanged(id, true);
        }
    }

    /**
     * load vehicle -> bitmap -> cache
     *
     * @param vehicleNear vehicle
     */
    private void loadAndCacheVehicle(final VehicleNear vehicleNear) {
        // A cached icon is applied at once; otherwise an empty icon name leaves the thumb showing
        // its previous image.
        if (mVehicleBitmap.containsKey(vehicleNear.getVehicleType())) {
            // hit cache
            setThumbT(mVehicleBitmap.get(vehicleNear.getVehicleType()));
        } else {
            // load
            if (!TextUtils.isEmpty(vehicleNear.getIcon())) {
                // The full URL is the device's stored image base URL followed by the vehicle's
                // icon path.
                String imageUrl = DeviceDB.getInstance(getContext()).getImageUrl() + vehicleNear.getIcon();
                Log.e("VehSeekBar", imageUrl);
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        loadVehicle(vehicleNear, bitmap);
                        Log.e("VehSeekBar", "onBitmapLoaded");
                        mVehicleTargets.remove(this);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Log.e("VehSeekBar", "onBitmapFailed");
                        mVehicleTargets.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.e("VehSeekBar", "onPrepareLoad");
                        // Added here and removed in both result callbacks, so a finished load does
                        // not stay in the set.
                        mVehicleTargets.add(this);
                    }
                };
                if (mPicasso == null) {
                    mPicasso = Picasso.with(getContext());
                }
                mPicasso.load(imageUrl).noFade().into(target);
            }
        }

    }

    /**
     * load vehicle image
     *
     * @param vehicleNear vehicle
     * @param bitmap      bitmap
     */
    private void loadVehicle(VehicleNear vehicleNear, Bitmap bitmap) {
        // A result that arrives after the user has moved to another node is dropped and not
        // cached.
        if (mCurrentIndex == mVehicleNears.indexOf(vehicleNear)) {
            // Icons are normalised to 74 by 74 pixels before cropping.
            if (bitmap.getHeight() != 74 || bitmap.getWidth() != 74) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 74, 74, true);
            }
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            // A corner radius equal to the full width makes the rounded rectangle a circle,
            // because the radii are scaled down to fit the 74 pixel square.
            float roundPx = bitmap.getWidth();

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0XFF424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the icon's pixels only where the opaque circle was drawn, giving a
            // round icon on a transparent background.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            Drawable drawable = new BitmapDrawable(getResources(), output);
            mVehicleBitmap.put(vehicleNear.getVehicleType(), drawable);
            setThumbT(drawable);
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                /**
                 * intercept when user down on thumb
                 */
                mTouchDownX = event.getX();
                // The touch position is made relative to the left padding so it is in the same
                // space as the thumb's bounds.
                float downX = Math.abs(mTouchDownX - getPaddingLeft());
                isInSideThumb = downX >= mThumb.getBounds().left && downX <= mThumb.getBounds().right;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that stays within touch slop on the thumb reaches SeekBar as a cancel.
                // This way, tapping the selected vehicle ends the drag its down began without
                // moving the bar to the tap; the stop callback puts it back on its node.
                if (isInSideThumb && !hasMoved(event.getX())) {
                    // consume a tap on the thumb
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(event);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * True once the finger has moved more than the platform touch slop from where it went down.
     */
    private boolean hasMoved(float xOfEvent) {
        return Math.abs(xOfEvent - mTouchDownX) > mScaledTouchSlop;
    }

    @Override
    public Drawable getThumb() {
        return mThumb;
    }

    /**
     * set thumb to seek bar
     *
     * @param drawable foreground image <- this
     */
    private void setThumbT(Drawable drawable) {
        // Only the layer with id normal is replaced; the thumb's other layers stay as they are.
        mThumb.setDrawableByLayerId(R.id.normal, drawable);
        int offset = mThumb.getIntrinsicWidth() / 3;
        // Setting the same thumb again makes SeekBar recompute its size and position for the new
        // layer.
        setThumb(mThumb);
        setThumbOffset(offset);
    }

    /**
     * animate progress
     *
     * @param index       target node index
     * @param isAnimation animation
     */
    private void animateToNode(int index, boolean isAnimation) {
        // Node progress is max times index over the number of gaps; with max 1500 and four
        // vehicles, index 2 gives 1500 times 2 over 3, which is 1000. Math.max keeps the divisor
        // at least 1 for lists of one or zero.
        int nodeProgress = (getMax() * index) / Math.max(1, mVehicleNears.size() - 1);
        int progress = mTracking;
        // With at most one user change in the drag, the animation starts from the progress the
        // drag began at; more changes start it from where the thumb now is.
        if (mChanged > 1) {
            progress = getProgress();
        }
        // With isAnimation false nothing moves.
        if (isAnimation) {
            ValueAnimator animator = ValueAnimator.ofInt(progress, nodeProgress);
            animator.setDuration(300);
            animator.setInterpolator(mInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setProgress((int) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        Drawable drawable = getDrawable(d);
        super.setProgressDrawable(drawable);
    }

    /**
     * Rebuilds a LayerDrawable layer by layer, recursing into nested layers and copying each layer
     * id so lookups by id keep working; any other drawable is returned unchanged.
     */
    private Drawable getDrawable(Drawable backgroundDrawable) {
        if (backgroundDrawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) backgroundDrawable;
            final int count = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[count];
            for (int i = 0; i < count; i++) {
                outDrawables[i] = getDrawable(background.getDrawable(i));
            }

            LayerDrawable newLayer = new LayerDrawable(outDrawables);

            for (int i = 0; i < count; i++) {
                newLayer.setId(i, background.getId(i));
            }
            return newLayer;
        } else {
            return backgroundDrawable;
        }
    }

    /**
     * return nearest node index
     *
     * @param seekBar seek bar
     * @return nearest index
     */
    private int indexVehFromSeekBar(SeekBar seekBar) {
        int max = seekBar.getMax();
        int progress = seekBar.getProgress();
        if (mVehicleNears.size() > 1) {
            // step is half the distance between nodes; for max 1500 and four vehicles it is 1501
            // over 6, which is 250.
            int step = ((max + 1) / ((mVehicleNears.size() - 1) * 2));
            // Rounds to the nearest node: progress 600 gives 600 over 250, which is 2, plus 1 is
            // 3, halved to index 1; progress 800 gives 4 halved to 2; progress 1500 gives 7 halved
            // to 3.
            return (progress / step + 1) / 2;
        }
        // With one vehicle or none, the only index is 0.
        return 0;
    }

    @Override
    protected synchronized void onDraw(@NonNull Canvas canvas) {
        int vehCount = mVehicleNears.size();
        if (vehCount > 1) {
            // Width between the paddings; nodes are spaced evenly across it.
            int mSpace = getWidth() - getPaddingLeft() - getPaddingRight();
            int h = getHeight();
            int left = getPaddingLeft();
            // Uses the left padding on both sides, which matches the equal left and right padding
            // set in setVehicleNears.
            int right = getWidth() - left;
            mDrawableBackground.setBounds(left, getPaddingTop(), right, h);
            mDrawableBackground.draw(canvas);
            int divide = mSpace / (vehCount - 1);
            float offset = mNode.getIntrinsicWidth() / 2f;
            // Only interior nodes are drawn; the first and last node positions get no node image.
            for (int i = 1; i < vehCount - 1; i++) {
                // Centres the node vertically in the view, shifted down by half the top padding.
                int top = (int) ((h / 2f - mNode.getIntrinsicHeight() / 2f) + getPaddingTop() / 2f);
                canvas.save();
                canvas.translate((int) (divide * i + left - offset), top);
                mNode.draw(canvas);
                canvas.restore();
            }
        }
        // The SeekBar is drawn after the background and nodes so the thumb appears above them.
        super.onDraw(canvas);
    }

    @Override
    public void onInitializeAccessibilityEvent(@NonNull AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(@NonNull AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    }

    /**
     * vehicle selected
     *
     * @param id id of vehicle
     */
    public void setSelectedVehicle(String id) {
        // try to find first level
        VehicleNear vehicleNear = findVehicle(mVehicleNears, id);

        // try find group
        if (vehicleNear == null) {
            // With no match at the top level, the vehicle's children are searched, and a match
            // selects its parent's node.
            for (VehicleNear vehicle : mVehicleNears) {
                if (vehicle.getChild() != null) {
                    // search children
                    vehicleNear = findVehicle(vehicle.getChild(), id);
                    if (vehicleNear != null) {
                        // select parent tab
                        vehicleNear = vehicle;
                        break;
                    }
                }
            }
        }

        // default select first item.
        if (vehicleNear == null) {
            // Falls back to the first vehicle, so the list must not be empty here.
            vehicleNear = mVehicleNears.get(0);
        }
        int index = mVehicleNears.indexOf(vehicleNear);
        // Animation and image loading happen only on a change of node, but the listener below is
        // called every time with isUser false.
        if (index != mCurrentIndex) {
            animateToNode(index, true);
            mCurrentIndex = index;
            loadAndCacheVehicle(vehicleNear);
        }
        if (listener != null) {
            listener.onVehicleNearChanged(vehicleNear.getVehicleType(), false);
        }
    }

    /**
     * Returns the first vehicle whose type equals id, or null when none does.
     */
    private VehicleNear findVehicle(List<VehicleNear> vehicleNears, final String id) {
        Optional<VehicleNear> found = Iterables.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.getVehicleType().equals(id);
            }
        });
        return found.orNull();
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        // The list is kept by reference, not copied. The current index is reset, so the caller's
        // reselect with setSelectedVehicle loads the new list's image.
        this.mVehicleNears = vehicleNears;
        mCurrentIndex = -1;
        ViewGroup.LayoutParams params = getLayoutParams();
        // With fewer than two vehicles the bar has no range and shrinks to its content; otherwise
        // it fills its parent with a range of 1500.
        if (vehicleNears.size() < 2) {
            this.setMax(0);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.setMax(1500);
        }
        this.setLayoutParams(params);
        // Horizontal padding depends on how many vehicles are shown; top and bottom padding are
        // kept.
        int padding = PaddingUtils.paddingRadio(getContext(), vehicleNears.size());
        this.setPadding(padding, this.getPaddingTop(), padding, this.getPaddingBottom());
        // Same thumb offset as setThumbT applies, so the icon sits the same way before and after
        // an image is loaded.
        int offset = mThumb.getIntrinsicWidth() / 3;
        this.setThumbOffset(offset);
        this.requestLayout();
        this.invalidate();
    }

    /**
     * isUser is true when a drag ends and false when the selection comes from setSelectedVehicle.
     */
    public interface Listener {
        void onVehicleNearChanged(String vehicleId, boolean isUser);
    }
}
