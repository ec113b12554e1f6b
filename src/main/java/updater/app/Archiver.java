/*
 * Method-less marker type shared by archive implementations and wrappers.
 */
package updater.app;

public interface Archiver {

}
