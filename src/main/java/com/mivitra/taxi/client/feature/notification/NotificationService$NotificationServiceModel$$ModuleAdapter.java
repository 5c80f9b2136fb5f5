/*
 * Describes NotificationServiceModel to Dagger. Its injects list holds only the members key for
 * NotificationService, it declares no static injections or included modules, and newModule returns
 * a new module instance on each call.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.internal.ModuleAdapter;

public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
  private static final String[] INJECTS = { "members/com.mivitra.taxi.client.feature.notification.NotificationService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NotificationService$NotificationServiceModel$$ModuleAdapter() {
    super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public NotificationService.NotificationServiceModel newModule() {
    return new NotificationService.NotificationServiceModel();
  }
}
