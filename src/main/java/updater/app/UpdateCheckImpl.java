/*
 * Performs one update poll: it does nothing unless the core is registered, then runs store
 * discovery, reloads the pending app list and hands each entry to the update listener. Local
 * entries go to notifyAvailability and relay entries to notifyAvailabilityForRelay, in the sorted
 * order produced by loadApps.
 */
package updater.app;

import javax.inject.Inject;

import discovery.store.StoreDiscovery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import updater.registration.RegistrationTask;

public class UpdateCheckImpl  implements UpdateCheck {
	final Logger log = LoggerFactory.getLogger(getClass());

	private final UpdateActions updateActions;
	private final UpdateListener updateListener;
	private RegistrationTask coreRegistration;
	private StoreDiscovery storeDiscovery;
	
	@Inject
	public UpdateCheckImpl(UpdateActions updateActions, UpdateListener updateListener, RegistrationTask coreRegistration, StoreDiscovery storeDiscovery) {
		this.updateActions = updateActions;
		this.updateListener = updateListener;
		this.coreRegistration = coreRegistration;
		this.storeDiscovery = storeDiscovery;
	}

	@Override
	public void run() throws Exception {
		if( !coreRegistration.isRegistered()) return;
		
		log.debug("Core registration status ok. Follows Updater check poll");
		storeDiscovery.start();
		updateActions.loadApps();
		// An exception from any entry propagates and skips the remaining entries until the next
		// poll.
		for (AppEntry app : updateActions.getApps()) {
			if (!app.forRelay)
				updateListener.notifyAvailability(updateActions.getUpdateUrl(), app.name, app.version);
			else
				updateListener.notifyAvailabilityForRelay(updateActions.getUpdateUrl(), app);
		}
	}

	
}
