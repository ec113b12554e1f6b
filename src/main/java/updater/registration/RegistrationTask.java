/*
 * Tells whether this core is registered with headquarters, from the core registry.
 */
package updater.registration;

import javax.inject.Inject;

import app.core.CoreRegistry;

public class RegistrationTask {
	private final CoreRegistry core;

	@Inject
	public RegistrationTask(CoreRegistry core) {
		this.core = core;
	}

	public boolean isRegistered() {
		return core.isRegistered();
	}
}
