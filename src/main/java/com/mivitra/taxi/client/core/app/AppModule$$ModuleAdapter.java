/*
 * Registers AppModule's six provider methods with Dagger 1 so the application graph can build them
 * without reflection. getBindings creates one ProvidesBinding per method; five take nothing from
 * the graph and just call the module, while the QUpNotificationManager binding links to the ForApp
 * Context, NotificationManager and Bus bindings in attach, reports them in getDependencies and
 * reads them in get. The linker runs attach before any get, so those fields are set by the time a
 * manager is built. No newModule is supplied, so the AppModule instance comes from whoever creates
 * the graph.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * No injects entries: this module only supplies bindings, and entry points come from modules
   * that add to it, such as ActivityModule.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public AppModule$$ModuleAdapter() {
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Keys are the type name, prefixed by the qualifier annotation when one is present, so only
   * ForApp Context requests reach the first binding.
   */
  @Override public void getBindings(BindingsGroup map, AppModule module) {
    map.contributeProvidesBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.NotificationManager", new ProviderNotificationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.picasso.Picasso", new ProvidePicassoProvidesAdapter(module));
    // Bound under the QUpRestAdapter type key; the provider method's name differs from the type,
    // but only the key decides which requests it answers.
    map.contributeProvidesBinding("com.mivitra.taxi.library.network.QUpRestAdapter", new ProvideLocationRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      // true marks the binding singleton, so the graph keeps its first result; every adapter in
      // this module passes true here.
      super("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxi.client.core.app.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  public static final class ProviderNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager> implements Provider<NotificationManager> {
    private final AppModule module;

    public ProviderNotificationManagerProvidesAdapter(AppModule module) {
      super("android.app.NotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "providerNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public NotificationManager get() {
      return module.providerNotificationManager();
    }
  }

  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> implements Provider<Bus> {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      super("com.squareup.otto.Bus", true, "com.mivitra.taxi.client.core.app.AppModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProvidePicassoProvidesAdapter extends ProvidesBinding<Picasso> implements Provider<Picasso> {
    private final AppModule module;

    public ProvidePicassoProvidesAdapter(AppModule module) {
      super("com.squareup.picasso.Picasso", true, "com.mivitra.taxi.client.core.app.AppModule", "providePicasso");
      this.module = module;
      setLibrary(true);
    }

    @Override public Picasso get() {
      return module.providePicasso();
    }
  }

  public static final class ProvideLocationRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter> implements Provider<QUpRestAdapter> {
    private final AppModule module;

    public ProvideLocationRestAdapterProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.library.network.QUpRestAdapter", true, "com.mivitra.taxi.client.core.app.AppModule", "provideLocationRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public QUpRestAdapter get() {
      return module.provideLocationRestAdapter();
    }
  }

  /**
   * The only adapter here whose provider method takes parameters, so it must resolve them through
   * the graph rather than from the module.
   */
  public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager> implements Provider<QUpNotificationManager> {
    private final AppModule module;
    private Binding<Context> context;
    private Binding<NotificationManager> manager;
    private Binding<Bus> mBus;

    public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "provideQUpNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // AppModule is passed as the requiring class, which the linker uses when reporting a binding
      // it cannot find.
      context = (Binding<Context>) linker.requestBinding("@com.mivitra.taxi.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
      manager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", AppModule.class, getClass().getClassLoader());
      mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
    }

    /**
     * Reporting the three bindings lets the graph validate and link them before this one is used.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(manager);
      getBindings.add(mBus);
    }

    @Override public QUpNotificationManager get() {
      // Arguments come from the linked bindings in the provider method's parameter order, context,
      // manager, bus; all three are singletons, so each call sees the same instances.
      return module.provideQUpNotificationManager(context.get(), manager.get(), mBus.get());
    }
  }
}
