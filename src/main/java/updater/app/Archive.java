/*
 * Method-less subtype of Archiver, injected by repository classes as its own type.
 */
package updater.app;

public interface Archive extends Archiver{
	
}
