/*
 * Supplies the JMS broker URL; ActiveMqSessionProvider waits while it is blank.
 */
package rpc2.jms;

public interface BrokerUrlProvider {

    String getBrokerUrl();

}
