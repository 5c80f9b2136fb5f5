/*
 * Reacts to missing system requirements by launching a helper activity that works through them one
 * at a time. The callback, configured with setActivity and setListener, starts that activity at
 * most once per host activity and passes the missing requirements as an intent extra. The helper
 * takes one requirement on each resume, either asking for coarse location permission or showing a
 * GPS prompt, and finishes when none remain. Permission results reach a listener held in a static
 * field shared by every callback and helper.
 */
package com.mivitra.taxi.library.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.common.base.Preconditions;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.app.SystemRequirements.Callback;
import com.mivitra.taxi.library.app.SystemRequirements.Requirement;

import java.util.EnumSet;
import java.util.LinkedList;

public class RequirementsCallback implements Callback {
    /**
     * Static, so the helper activity, which has no reference to the callback instance, can reach
     * the most recently set listener.
     */
    private static onRequestPermissionsResult mListener;

    private android.app.Activity activity;
    private boolean alreadyStarted;

    RequirementsCallback() {
    }


    public RequirementsCallback setActivity(android.app.Activity activity) {
        // Switching to a different activity clears alreadyStarted so the helper can be launched
        // again for it; setting the same activity keeps the flag as it was.
        if (this.activity != activity) {
            alreadyStarted = false;
        }
        this.activity = activity;
        return this;
    }

    public RequirementsCallback setListener(onRequestPermissionsResult listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onRequirementsMissing(EnumSet<Requirement> unfulfilledRequirements) {
        // Prevents opening the helper a second time when repeated checks report missing
        // requirements for the same host activity.
        if (!alreadyStarted) {
            alreadyStarted = true;
            activity.startActivity(Activity.createIntent(activity, unfulfilledRequirements));
        }
    }

    public interface onRequestPermissionsResult {
        void onResult(@NonNull String[] permissions, @NonNull int[] grantResults);
    }

    public static class Activity extends android.app.Activity {
        private static final int REQUEST_LOCATION_PERMISSION = 102;

        /**
         * Filled from the intent extra in onCreate and drained from the front, one requirement per
         * onResume.
         */
        private LinkedList<Requirement> requirementsToFulfil;

        static Intent createIntent(Context context,
                                   EnumSet<Requirement> unfulfilledRequirements) {
            Intent intent = new Intent(context,
                    Activity.class);
            // checkNotNull fails here on a null set, rather than in onCreate when it builds the
            // LinkedList from the extra.
            intent.putExtra("requirements", Preconditions.checkNotNull(unfulfilledRequirements));
            return intent;
        }

        public boolean shouldShowCoarseLocationRequestPermissionRationale(android.app.Activity activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            @SuppressWarnings("unchecked")
            EnumSet<Requirement> requirements =
                    (EnumSet<Requirement>) getIntent().getSerializableExtra("requirements");
            requirementsToFulfil = new LinkedList<>(requirements);
        }

        @Override
        protected void onResume() {
            super.onResume();
            // Each return to the foreground, for example after the system permission dialog
            // closes, handles the next requirement. With two requirements, the first resume
            // handles one, the second handles the other, and the third finishes.
            fulfilNextRequirement();
        }

        private void fulfilNextRequirement() {
            if (requirementsToFulfil.isEmpty()) {
                finish();
            } else {
                Requirement requirement = requirementsToFulfil.removeFirst();
                switch (requirement) {
                    case LOCATION_PERMISSION:
                        // When the user has denied the permission before, the rationale message is
                        // shown first, and the request is sent only once its button is clicked.
                        if (shouldShowCoarseLocationRequestPermissionRationale(Activity.this)) {
                            Messages.showMessage(Activity.this, R.string.requesting_location_access_rationale,
                                    new Messages.Listener() {
                                        @Override
                                        public void onClick() {
                                            ActivityCompat.requestPermissions(Activity.this,
                                                    new String[]{
                                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                                    REQUEST_LOCATION_PERMISSION);
                                        }
                                    });
                        } else {
                            ActivityCompat.requestPermissions(Activity.this,
                                    new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_LOCATION_PERMISSION);
                        }
                        break;
                    case LOCATION_DISABLED:
                        Messages.showGPSRequire(Activity.this);
                        break;
                    default:
                        throw new RuntimeException("Unknown requirement: " + requirement);
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Results for other request codes, or arriving when no listener is set, are dropped.
            if (requestCode == REQUEST_LOCATION_PERMISSION && mListener != null) {
                mListener.onResult(permissions, grantResults);
            }
        }
    }
}
