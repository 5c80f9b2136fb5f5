/*
 * Registers ActivityModule's provider methods with Dagger 1 so the graph can call them without
 * reflection on the module. The constructor passes the module's entry-point keys and flags to
 * ModuleAdapter, and getBindings adds one ProvidesBinding per provider method, keyed by qualifier
 * and type. Both bindings' get methods forward to the module instance they were built with. No
 * newModule override here creates a module, so an ActivityModule object has to be supplied by
 * whoever builds the graph.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Member-injection keys for the classes in the module's injects list; the graph validates these
   * and can inject them as entry points.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.signin.SignInActivity", "members/com.mivitra.taxi.client.feature.intro.IntroActivity", "members/com.mivitra.taxi.client.core.app.QUpMainActivity", "members/com.mivitra.taxi.client.feature.profile.ProfileEditActivity", "members/com.mivitra.taxi.client.feature.payment.CardEditActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookActivity", "members/com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity", "members/com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxi.client.feature.inbox.InboxFragment", "members/com.mivitra.taxi.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxi.client.feature.about.AboutFragment", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.launch.SplashActivity", "members/com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxi.client.feature.mybook.MessagesActivity", "members/com.mivitra.taxi.client.feature.update.UpdateActivity", "members/com.mivitra.taxi.client.feature.signin.FleetCodeActivity", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ActivityModule$$ModuleAdapter() {
    // After the key arrays come overrides false, complete true and library true, matching the
    // annotation's defaults and its library = true.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * The Context key carries the ForActivity qualifier of the provider method, so only a
   * ForActivity Context request finds it.
   */
  @Override public void getBindings(BindingsGroup map, ActivityModule module) {
    map.contributeProvidesBinding("@com.mivitra.taxi.library.anotation.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      // The second argument marks the binding singleton, so the graph calls provideActivityContext
      // once and reuses the result.
      super("@com.mivitra.taxi.library.anotation.ForActivity()/android.content.Context", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActivityContext");
      this.module = module;
      // Library bindings are exempt from the graph's unused-binding check.
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideActivityContext();
    }
  }

  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar> implements Provider<ActionBar> {
    private final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      // Also singleton: the action bar is fetched once per graph, so injected classes keep the
      // first value even if the activity's action bar changes later.
      super("android.support.v7.app.ActionBar", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(true);
    }

    @Override public ActionBar get() {
      return module.provideActionBar();
    }
  }
}
