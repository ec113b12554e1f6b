/*
 * Marker interface with no members, implemented by RevisionInfo.
 */
package util;

public interface Versioned {

}
