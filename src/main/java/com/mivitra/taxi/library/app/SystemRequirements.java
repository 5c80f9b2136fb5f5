/*
 * Checks at runtime whether the app's requirements are met and, if not, hands the missing set to a
 * callback. checkWithDefaultDialogs supplies a new RequirementsCallback that launches the helper
 * activity for the given activity. check only ever reports LOCATION_PERMISSION, and only on API 23
 * or later when neither fine nor coarse location is granted.
 */
package com.mivitra.taxi.library.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.HashSet;

public class SystemRequirements {
    public interface Callback {
        void onRequirementsMissing(EnumSet<Requirement> unfulfilledRequirements);
    }

    public static boolean check(Context context, Callback callback) {
        Preconditions.checkNotNull(callback, "callback == null");
        HashSet<Requirement> unfulfilledRequirements = new HashSet<>();

        if (!hasAnyLocationPermission(context) && Build.VERSION.SDK_INT >= 23) {
            // Runtime location permission is needed from API 23 on.
            unfulfilledRequirements.add(Requirement.LOCATION_PERMISSION);
        }

        boolean result;
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so the copy is made
        // only when something is missing. The result is true exactly when the callback was not
        // called.
        if (!unfulfilledRequirements.isEmpty()) {
            callback.onRequirementsMissing(EnumSet.copyOf(unfulfilledRequirements));
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static boolean checkWithDefaultDialogs(Activity activity, RequirementsCallback.onRequestPermissionsResult listener) {
        return SystemRequirements.check(activity, new RequirementsCallback()
                .setActivity(activity).setListener(listener));
    }

	/*
	 * Helpers.
	 */

    public static boolean hasAnyLocationPermission(Context context) {
        int fineLocationPermission =
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission =
                context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either grant is enough; a fine grant alone returns true.
        return (fineLocationPermission == PackageManager.PERMISSION_GRANTED) ||
                (coarseLocationPermission == PackageManager.PERMISSION_GRANTED);
    }

    enum Requirement {
        LOCATION_PERMISSION,
        LOCATION_DISABLED,
    }
}
