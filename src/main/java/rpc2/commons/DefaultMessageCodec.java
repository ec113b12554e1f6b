/*
 * MessageCodec over XStream XML.
 */
package rpc2.commons;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.AnyTypePermission;

public class DefaultMessageCodec implements MessageCodec {
    /**
     * One XStream instance serves both encode and decode.
     */
    private final XStream xstream = new XStream();

    public DefaultMessageCodec() {
        // Lets decode build any class the XML names, such as Request, Response and their argument
        // types.
        xstream.addPermission(AnyTypePermission.ANY);
    }

    @Override
    public String encode(Object message) {
        return xstream.toXML(message);
    }

    @Override
    public Object decode(String text) {
        return xstream.fromXML(text);
    }
}
