/*
 * Declares fragments and one view as injection targets for a graph extended from the activity
 * graph, contributing no bindings of its own.
 */
package com.mivitra.taxi.client.core.app;

import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.intro.IntroFragment;
import com.mivitra.taxi.client.feature.location.SearchLocationFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookFragment;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView;

import dagger.Module;

/**
 * With addsTo ActivityModule, these classes can receive the ForActivity Context and ActionBar as
 * well as the AppModule bindings that the activity graph already reaches.
 */
@Module(
		addsTo = ActivityModule.class,
		injects = { IntroFragment.class,
            MyBookFragment.class,
            SearchLocationFragment.class,
		    NewBookFragment.class,
		    AboutFragment.class,
            ReferFragment.class,
            ProfileFragment.class,
            ReceiptFragment.class,
            CardFragment.class,
            CardManagerFragment.class,
		    VehicleHorizontalScrollView.class,
		    },
		library = true
)
/**
 * A module that lists the fragments and views injected on top of the activity graph.
 */
public class FragmentModule {

}
