/*
 * Application class that sets up crash reporting at startup and builds two shared objects on first
 * use: the analytics Tracker and the Dagger ObjectGraph onto which PsgActivity adds its activity
 * modules. onCreate starts ACRA and tags reports with the build revision.
 */
package com.mivitra.taxi.client.core.app;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxi.BuildConfig;
import com.mivitra.taxi.R;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", 
customReportContent = {
		ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
		ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL,
		ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT }, 
		mode = ReportingInteractionMode.TOAST,
		resToastText = R.string.crash_toast_text, 
		mailTo = "reports@crashmail.example")
public class PsgApplication extends MultiDexApplication {
	private Tracker mTracker;

	public Tracker getTracker() {
		// Built on the first request and then reused, so every caller shares one tracker;
		// advertising-id collection is turned on once here.
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
			mTracker.enableAdvertisingIdCollection(true);

		}
		return mTracker;
	}

	private ObjectGraph mAppGraph;
	
	@Override
	public void onCreate() {
		super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// ACRA is started first, then APP_REVISION is attached so it appears under the CUSTOM_DATA
		// field listed in the annotation.
		ACRA.init(this);
		ACRA.getErrorReporter().putCustomData("APP_REVISION",
				String.valueOf(BuildConfig.APP_REVISION));
	}



    /**
     * A list of modules to use for the application graph. Subclasses can override this method to
     * provide additional modules provided they call and include the modules returned by calling
     * {@code super.getModules()}.
     */
    protected List<AppModule> getModules() {
        return Collections.singletonList(
                new AppModule(this)
        );
    }

    public ObjectGraph getAppGraph(){
        // Created on the first call and cached, so getModules is consulted once per application
        // instance.
        if (mAppGraph == null)
            mAppGraph = ObjectGraph.create(getModules().toArray());
        return mAppGraph;
    }

}
