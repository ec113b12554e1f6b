/*
 * ActiveMQ broker plugin that refuses a second consumer on a queue, so two processes can't serve
 * the same client queue. Temporary and advisory destinations are left alone.
 */
package rpc2.jms.plugin.duplicate;

import org.apache.activemq.broker.Broker;
import org.apache.activemq.broker.BrokerFilter;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.ConnectionContext;
import org.apache.activemq.broker.region.Destination;
import org.apache.activemq.broker.region.Subscription;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ConsumerInfo;

public class OneConsumerPlugin implements BrokerPlugin {

    @Override
    public Broker installPlugin(Broker broker) {
        return new BrokerFilter(broker) {
            @Override
            public Subscription addConsumer(ConnectionContext context, ConsumerInfo info) throws Exception {
                ActiveMQDestination dest = info.getDestination();
                if (dest.isQueue() && !dest.isTemporary() && !dest.isComposite()) {
                    for (Destination existing : getDestinations(dest)) {
                        if (existing.getConsumers().size() > 0) {
                            throw new OneConsumerPerDestinationException("Queue already has a consumer: " + dest.getPhysicalName());
                        }
                    }
                }
                return super.addConsumer(context, info);
            }
        };
    }
}
