package com.mivitra.taxi.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<PaymentCompletedActivity>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the type's dependencies
 * <li>Providing the type's dependents
 * <li>Static injection
 * </ul>
 *
 * <p>This class is created by the Dagger Compiler.  Do not modify.
 */
public final class PaymentCompletedActivity$$InjectAdapter extends Binding<PaymentCompletedActivity> implements Provider<PaymentCompletedActivity>, MembersInjector<PaymentCompletedActivity> {
  /**
   * Dagger binding that injects the ActionBar into PaymentCompletedActivity and then lets the
   * PsgActivity members binding inject the inherited fields.
   */
  private Binding<ActionBar> mActionBar;
  private Binding<PsgActivity> supertype;

  public PaymentCompletedActivity$$InjectAdapter() {
    super("com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity", false, PaymentCompletedActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", PaymentCompletedActivity.class, getClass().getClassLoader());
    // The flags mark this as a members-only binding, so PsgActivity itself is never constructed
    // here.
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", PaymentCompletedActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its' dependencies.
   */
  @Override
  public void injectMembers(PaymentCompletedActivity object) {
    // The own field is set before the supertype's members are injected.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
