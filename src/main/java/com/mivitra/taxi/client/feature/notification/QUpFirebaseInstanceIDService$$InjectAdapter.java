/*
 * Dagger binding for QUpFirebaseInstanceIDService. attach looks up the Otto Bus binding and the
 * members binding of FirebaseInstanceIdService, and getDependencies reports both as
 * members-injection dependencies. get creates a service and injects it. injectMembers sets mBus
 * first, then lets the supertype binding fill in inherited members. attach must run before get or
 * injectMembers, as both bindings start out null.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class QUpFirebaseInstanceIDService$$InjectAdapter extends Binding<QUpFirebaseInstanceIDService> implements Provider<QUpFirebaseInstanceIDService>, MembersInjector<QUpFirebaseInstanceIDService> {
  private Binding<Bus> mBus;
  private Binding<FirebaseInstanceIdService> supertype;

  public QUpFirebaseInstanceIDService$$InjectAdapter() {
    // The first key serves provision and the second serves members injection; false marks the
    // binding as not a singleton.
    super("com.mivitra.taxi.client.feature.notification.QUpFirebaseInstanceIDService", "members/com.mivitra.taxi.client.feature.notification.QUpFirebaseInstanceIDService", false, QUpFirebaseInstanceIDService.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", QUpFirebaseInstanceIDService.class, getClass().getClassLoader());
    supertype = (Binding<FirebaseInstanceIdService>) linker.requestBinding("members/com.google.firebase.iid.FirebaseInstanceIdService", QUpFirebaseInstanceIDService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(supertype);
  }

  @Override
  public QUpFirebaseInstanceIDService get() {
    QUpFirebaseInstanceIDService result = new QUpFirebaseInstanceIDService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(QUpFirebaseInstanceIDService object) {
    object.mBus = mBus.get();
    supertype.injectMembers(object);
  }

}
