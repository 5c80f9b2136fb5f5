/*
 * Describes FirebaseModule to Dagger. Its injects list holds only the members key for
 * QUpFirebaseInstanceIDService, it declares no static injections or included modules, and
 * newModule returns a new module instance on each call.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter extends ModuleAdapter<QUpFirebaseInstanceIDService.FirebaseModule> {
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.notification.QUpFirebaseInstanceIDService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public QUpFirebaseInstanceIDService$FirebaseModule$$ModuleAdapter() {
    super(QUpFirebaseInstanceIDService.FirebaseModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public QUpFirebaseInstanceIDService.FirebaseModule newModule() {
    return new QUpFirebaseInstanceIDService.FirebaseModule();
  }
}
