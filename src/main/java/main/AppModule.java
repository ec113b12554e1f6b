/*
 * Extends the updater bindings with the default endpoint instance for Endpoints.Endpoint.
 */
package main;

import routing.Endpoints;

public class AppModule extends updater.UpdaterModule {

	@Override
	protected void configure() {
		super.configure();
		bind(Endpoints.Endpoint.class).toInstance(Endpoints.Default.INSTANCE);
	}
}
