/*
 * Exposes one activity as a Dagger 1 module layered on the application graph, giving its classes a
 * ForActivity Context and the activity's support ActionBar. The activity passed in is held for the
 * module's lifetime and handed out directly, so a graph built from this module should be dropped
 * together with that activity.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.anotation.ForActivity;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * addsTo AppModule means this module extends a graph that already holds the AppModule bindings, so
 * the classes listed here can ask for those too.
 */
@Module(
		addsTo = AppModule.class,
		injects = { SignInActivity.class,
            IntroActivity.class,
            QUpMainActivity.class,
		    ProfileEditActivity.class,
            CardEditActivity.class,
            MyBookActivity.class,
            MyBookDetailActivity.class,
            ReceiptDetailActivity.class,
            InboxFragment.class,
            TermOfUseActivity.class,
            AboutFragment.class,
            SearchLocationActivity.class,
            SearchLocationActivity.class,
            SplashActivity.class,
            PaymentCompletedActivity.class,
            MessagesActivity.class,
            UpdateActivity.class,
            FleetCodeActivity.class,
		},
		library = true
)

/**
 * A module to wrap the Activity state and expose it to the graph.
 */
public class ActivityModule {

	// Both provider methods read this one reference, and it is never replaced after construction.
	private final PsgActivity activity;

	public ActivityModule(PsgActivity activity) {
		this.activity = activity;
	}

	/**
	 * Allow the activity context to be injected but require that it be annotated with {@link ForActivity}
	 */
	@Provides
	@Singleton
	@ForActivity
	Context provideActivityContext() {
		return activity;
	}
	
	@Provides 
	@Singleton
	ActionBar provideActionBar(){
		// getSupportActionBar returns null when the activity has no action bar, and the singleton
		// binding keeps handing out whatever this first call returned.
		return activity.getSupportActionBar();
	}
}
