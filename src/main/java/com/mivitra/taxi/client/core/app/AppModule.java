/*
 * Supplies application-wide singletons from the application object: its context, the system
 * NotificationManager, an event bus, an image loader, a REST adapter and a notification manager
 * built from three of these.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.Context;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.anotation.ForApp;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * A set of dependencies bound at the application level.
 */
@Module(
		library = true
)
public class AppModule {
	private final PsgApplication application;
	
	public AppModule(PsgApplication application) {
		this.application = application;
	}
	
	/**
	 * Allow the application context to be injected but require that it be annotated with {@link ForApp}
	 */
	@Provides 
	@Singleton
	@ForApp
	Context provideApplicationContext(){
		return application;
	}
	
	@Provides 
	@Singleton
	NotificationManager providerNotificationManager(){
		return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Provides
	@Singleton
	Bus provideBus(){
		// The bus handed out is a BusProvider wrapping a fresh Bus; the singleton scope keeps it
		// to one per graph.
		return new BusProvider(new Bus());
	}
	
	@Provides 
	@Singleton
	Picasso providePicasso(){
		// Calls provideApplicationContext directly rather than taking the context as a parameter,
		// so this binding declares no graph dependency.
		return Picasso.with(provideApplicationContext());
	}
	
	@Provides 
	@Singleton
	QUpRestAdapter provideLocationRestAdapter(){
		return new QUpRestAdapter();
	}
	
	@Provides
	@Singleton
	QUpNotificationManager provideQUpNotificationManager(@ForApp Context context, 
			NotificationManager manager, Bus bus){
		return new QUpNotificationManager(context, manager, bus);
	}
}
