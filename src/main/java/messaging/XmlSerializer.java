/*
 * Turns objects into XML text and back with one shared XStream instance using its default
 * settings.
 */
package messaging;

import com.thoughtworks.xstream.XStream;

public class XmlSerializer implements SerializerApi {

  public static SerializerApi instance;

  XStream xstream = new XStream();

  @Override
  public String toXml(final Object obj) {
    return xstream.toXML(obj);
  }

  @Override
  public Object fromXml(final String value) {
    return xstream.fromXML(value);
  }

}
