/*
 * Archiver implementation whose only state is a preallocated byte array.
 */
package updater.app;

public class CopyBuffer implements Archiver{

	// 64k copy buffer
	byte[] buffer = new byte[64*1024];
	
}
