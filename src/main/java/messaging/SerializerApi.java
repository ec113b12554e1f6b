/*
 * Converts objects to XML text and back; fromXml returns an untyped Object.
 */
package messaging;

public interface SerializerApi {
  String toXml(Object obj);

  Object fromXml(String value);
}
