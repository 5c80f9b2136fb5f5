/*
 * Dagger binding that fills QUPService's two @Inject fields, the event bus and the notification
 * manager. attach looks up both bindings through the linker by fully qualified type name.
 * getDependencies reports them as member-injection dependencies so the graph can check them.
 * injectMembers copies each binding's current value into the service, and get builds a service
 * with the no-arg constructor and injects it. attach must run before get or injectMembers, because
 * both binding fields are null until then.
 */
package com.mivitra.taxi.client.core.service;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-field injector for QUPService, which injects directly into fields.
 */
public final class QUPService$$InjectAdapter
	extends Binding<QUPService> implements Provider<QUPService>, MembersInjector<QUPService> {
    private Binding<Bus> mBus;
    private Binding<QUpNotificationManager> mNotificationManager;

    public QUPService$$InjectAdapter() {
        super("com.mivitra.taxi.client.core.service.QUPService", "members/com.mivitra.taxi.client.core.service.QUPService", false, QUPService.class);
    }
    @Override
    public void attach(Linker linker) {
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", QUPService.class, getClass().getClassLoader());
        mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", QUPService.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mNotificationManager);
    }

    @Override
    public QUPService get() {
    QUPService result = new QUPService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(QUPService object) {
        object.mBus = mBus.get();
        object.mNotificationManager = mNotificationManager.get();
    }

}
