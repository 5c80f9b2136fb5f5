/*
 * Dagger module adapter declaring that QUpServiceModule can inject QUPService's members, with no
 * static injections or included modules, and marked complete and not a library; newModule creates
 * the module instance for the graph.
 */
package com.mivitra.taxi.client.core.service;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for QUPService.QUpServiceModule.
 */
public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
	private static final String[] INJECTS = { "members/com.mivitra.taxi.client.core.service.QUPService", };
	private static final Class<?>[] STATIC_INJECTIONS = { };
	private static final Class<?>[] INCLUDES = { };

	public QUPService$QUpServiceModule$$ModuleAdapter() {
		super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true /*complete*/, false /*library*/);
	}

	@Override
	public QUPService.QUpServiceModule newModule() {
		return new QUPService.QUpServiceModule();
	}
}
