/*
 * Turns a ClassBinder's Binding list into Guice bindings; subclasses call configureBindings from
 * configure, where Guice allows bind calls.
 */
package app.inject;

import basic.binding.Binding;
import basic.binding.ClassBinder;

import com.google.inject.AbstractModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BindingModule extends AbstractModule {
    private final static Logger log = LoggerFactory.getLogger(BindingModule.class);

	public void configureBindings(ClassBinder bindingList) {

		for (Binding binding : bindingList.getBindings()) {
			// A type bound to itself is rejected up front.
			if (binding.type == binding.implementation)
				throw new IllegalArgumentException(String.format("String class and implementation are the same %s", binding.type.getName()));

			// Precedence for each binding: an instance wins outright, then a scope annotation,
			// with or without an implementation, and only otherwise a plain link.
			if (binding.instance != null) {
                log.debug(String.format("bind %s toInstance %s ", binding.type.getName(), binding.instance));
				bind(binding.type).toInstance(binding.instance);
				continue;
			}

			if (binding.scope.annotation != null) {
				if (binding.implementation != null) {
                    log.debug(String.format("bind %s to %s in %s", binding.type.getName(), binding.implementation.getName(), binding.scope.annotation.getName()));
					bind(binding.type).to(binding.implementation).in(binding.scope.annotation);
				} else {
                    log.debug(String.format("bind %s in %s", binding.type.getName(), binding.scope.annotation.getName()));
					bind(binding.type).in(binding.scope.annotation);
				}
				continue;
			}

            // Reached only with no instance and no scope annotation, so implementation must be set
            // here; a null one throws a NullPointerException at getName.
            log.debug(String.format("bind %s to %s", binding.type.getName(), binding.implementation.getName()));
			bind(binding.type).to(binding.implementation);
		}
	}
}
