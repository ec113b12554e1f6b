/*
 * Declares, through the inherited ClassBinder bind chains, the classes bound to Discoverer,
 * DiscoveryFinder and DiscoveryResponder, and passes any classes to skip on to the superclass.
 */
package app.net;

import javax.inject.Singleton;

import basic.binding.ClassBinder;
import discovery.multicast.MulticastFinder;
import discovery.multicast.MulticastResponder;
import discovery.model.DiscoveryResponder;
import discovery.model.DiscoveryFinder;
import discovery.store.StoreDiscovery;
import discovery.store.Discoverer;

public class SingletonBindings extends ClassBinder{

	public SingletonBindings(Class...skip) {
		super(skip);
		
		
		// Of the three chains, only Discoverer's also binds the javax.inject Singleton
		// annotation.
		bind(Discoverer.class)
			.bind(StoreDiscovery.class)
			.bind(Singleton.class);
		
		bind(DiscoveryFinder.class)
			.bind(MulticastFinder.class);
		
		bind(DiscoveryResponder.class)
			.bind(MulticastResponder.class);

	}

}
