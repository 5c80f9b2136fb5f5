/*
 * Lets Dagger 1 load FragmentModule without reflection; since the module has no provider methods,
 * the adapter only passes its entry-point keys and flags and can create the module itself.
 */
package com.mivitra.taxi.client.core.app;

import dagger.internal.ModuleAdapter;

public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.intro.IntroFragment", "members/com.mivitra.taxi.client.feature.mybook.MyBookFragment", "members/com.mivitra.taxi.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxi.client.feature.trip.NewBookFragment", "members/com.mivitra.taxi.client.feature.about.AboutFragment", "members/com.mivitra.taxi.client.feature.refer.ReferFragment", "members/com.mivitra.taxi.client.feature.profile.ProfileFragment", "members/com.mivitra.taxi.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxi.client.feature.payment.CardFragment", "members/com.mivitra.taxi.client.feature.payment.CardManagerFragment", "members/com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public FragmentModule$$ModuleAdapter() {
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * The no-argument constructor lets the graph make this module when none is passed in, unlike the
   * activity and app modules.
   */
  @Override public FragmentModule newModule() {
    return new FragmentModule();
  }
}
