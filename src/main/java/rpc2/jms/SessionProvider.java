/*
 * Supplies the current JMS session; callers compare returned instances to detect a reconnect.
 */
package rpc2.jms;

import javax.jms.Session;

public interface SessionProvider {

    Session getSession();

}
