/*
 * Archive implementation that only holds an injected Archiver delegate.
 */
package updater.app;

import javax.inject.Inject;

public class ArchiveWrapper implements Archive {

	private Archiver archiver;

	@Inject
	public ArchiveWrapper(Archiver archiver) {
		this.archiver = archiver;
	}

}
