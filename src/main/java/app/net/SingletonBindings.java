/*
 * Declares, through the inherited ClassBinder bind chains, the classes bound to StoreLookup,
 * ServiceInfo and ServiceEntry, and passes any classes to skip on to the superclass.
 */
package app.net;

import javax.inject.Singleton;

import basic.binding.ClassBinder;
import discovery.multicast.MulticastFinder;
import discovery.multicast.MulticastResponder;
import net.service.ServiceEntry;
import net.service.ServiceInfo;
import discovery.store.StoreDiscovery;
import net.store.StoreLookup;

public class SingletonBindings extends ClassBinder{

	public SingletonBindings(Class...skip) {
		super(skip);
		
		
		// Of the three chains, only StoreLookup's also binds the javax.inject Singleton
		// annotation.
		bind(StoreLookup.class)
			.bind(StoreDiscovery.class)
			.bind(Singleton.class);
		
		bind(ServiceInfo.class)
			.bind(MulticastFinder.class);
		
		bind(ServiceEntry.class)
			.bind(MulticastResponder.class);

	}

}
