/*
 * Gives the string that a Location resolves to; implementations choose it.
 */
package location;

public interface LocationSource {
  String resolve(Location location);
}
