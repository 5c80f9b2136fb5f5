/*
 * Dagger binding for NotificationService. attach looks up, by key, the binding for
 * QUpNotificationManager and the members binding of FirebaseMessagingService, and getDependencies
 * reports both as members-injection dependencies. get builds a new service and runs injectMembers,
 * which sets mNotificationManager and then lets the supertype binding inject inherited members.
 * attach must run before get or injectMembers, because both bindings are null until then.
 */
package com.mivitra.taxi.client.feature.notification;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NotificationService$$InjectAdapter extends Binding<NotificationService> implements Provider<NotificationService>, MembersInjector<NotificationService> {
  private Binding<QUpNotificationManager> mNotificationManager;
  private Binding<FirebaseMessagingService> supertype;

  public NotificationService$$InjectAdapter() {
    // The first key serves provision and the second serves members injection; false marks the
    // binding as not a singleton.
    super("com.mivitra.taxi.client.feature.notification.NotificationService", "members/com.mivitra.taxi.client.feature.notification.NotificationService", false, NotificationService.class);
  }

  @Override
  public void attach(Linker linker) {
    mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", NotificationService.class, getClass().getClassLoader());
    supertype = (Binding<FirebaseMessagingService>) linker.requestBinding("members/com.google.firebase.messaging.FirebaseMessagingService", NotificationService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mNotificationManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public NotificationService get() {
    NotificationService result = new NotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(NotificationService object) {
    object.mNotificationManager = mNotificationManager.get();
    supertype.injectMembers(object);
  }

}
