package messaging;

import com.thoughtworks.xstream.XStream;

public class XmlSerializer implements SerializerApi {

  public static SerializerApi instance;

  XStream xstream = new XStream();

  @Override
  public String toXml(final Object obj) {
    final String result = xstream.toXML(obj);
    return result;
  }

  @Override
  public Object fromXml(final String value) {
    final Object result = xstream.fromXML(value);
    return result;
  }

}
