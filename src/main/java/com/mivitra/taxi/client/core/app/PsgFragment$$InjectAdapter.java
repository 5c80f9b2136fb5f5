package com.mivitra.taxi.client.core.app;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@link javax.inject.Inject @Inject} annotations found in
 * {@link PsgFragment}.  This {@code Binding} is linked to
 * by superclass or subclass {@code Binding} instances
 * that directly inject members of this class.
 * <p/>
 * <p>This class is instantiated by annotation processing generated code and
 * should not be instantiated directly by user code.
 */
public final class PsgFragment$$InjectAdapter extends Binding<PsgFragment>
    implements MembersInjector<PsgFragment> {
  private Binding<Bus> mBus;

  /**
   * Passes no provides key and only a members key, so this binding injects fields and never
   * constructs a PsgFragment.
   */
  public PsgFragment$$InjectAdapter() {
    super(
        null, // provides
        "members/com.mivitra.taxi.client.core.app.PsgFragment", // members
        false, // singleton
        PsgFragment.class); // type
  }

  @Override
  public void attach(Linker linker) {
    // Resolves the Bus binding by its fully qualified class name; that key must match what the
    // module provides.
    mBus = (Binding<Bus>) linker.requestBinding(
        "com.squareup.otto.Bus", PsgFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Bus is a field dependency, so it goes in the members set and not the constructor set.
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(PsgFragment object) {
    // Fills the protected mBus field, which is why this adapter has to live in the same package as
    // PsgFragment.
    object.mBus = mBus.get();
  }
}
