/*
 * Serves RPC requests arriving on a named JMS queue. listen takes the current session and creates
 * the queue, a non-persistent producer without a destination, and a consumer, then attaches a
 * listener. For each text message the listener runs the RpcHandler through a MessageTransport. It
 * sends the reply, with the same correlation ID, to the message's reply-to destination. Session,
 * producer and consumer are replaced on each listen and read by the listener on the delivery
 * thread.
 */
package rpc2.recovery;

import javax.inject.Inject;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import messaging.JmsExceptionFinder;
import rpc2.jms.SessionProvider;
import rpc2.jms.plugin.duplicate.OneConsumerPerDestinationException;
import rpc2.server.RpcHandler;

public class AdminQueueHandler implements QueueHandler {

    static final Logger log = LoggerFactory.getLogger(AdminQueueHandler.class);
    private SessionProvider sessionProvider;
    private Session session;
    private MessageProducer producer;
    private String queueName;
    private RpcHandler executor;
    private MessageConsumer consumer;

    MessageListener responseListener = new MessageListener() {

        public void onMessage(Message message) {
            try {
                // The reply is built before the type check, so a non-text request still gets a
                // reply with no text that carries its correlation ID.
                TextMessage response = session.createTextMessage();
                response.setJMSCorrelationID(message.getJMSCorrelationID());

                if (message instanceof TextMessage) {
                    TextMessage txtMsg = (TextMessage) message;
                    String messageText = txtMsg.getText();
                    MessageTransport transport = new MessageTransport(messageText);
                    try {
                        executor.handle(transport);
                    } catch (Exception ex) {
                        // A handler failure escapes as an unchecked exception, so no reply is sent
                        // for that request; only JMS errors are caught and logged below.
                        throw new RuntimeException(ex);
                    }
                    // If the handler never calls write, the reply text is null.
                    response.setText(transport.response);
                }

                producer.send(message.getJMSReplyTo(), response);
            } catch (JMSException ex) {
                if (log.isWarnEnabled()) {
                    log.warn("", ex);
                }
            }
        }

    };

    @Inject
    public AdminQueueHandler(SessionProvider sessionProvider) {
        this.sessionProvider = sessionProvider;
    }

    @Override
    public void listen(String queueName, RpcHandler executor) {
        try {

            this.queueName = queueName;
            this.executor = executor;

            openQueues();
        } catch (JMSException ex) {

            JmsExceptionFinder finder = JmsExceptionFinder.from(ex);
            // A duplicate-consumer failure is surfaced as the distinct ConsumerCreationException;
            // every other JMS error becomes a plain RuntimeException.
            if (finder.matches(OneConsumerPerDestinationException.class.getSimpleName())) {
                throw new ConsumerCreationException(ex);
            }

            throw new RuntimeException(ex);
        }
    }

    private void openQueues() throws JMSException {
        session = sessionProvider.getSession();

        Destination adminQueue = session.createQueue(queueName);
        log.info("Created admin queue named [{}]", queueName);

        // Without a fixed destination, one producer can answer requests that name different
        // reply-to queues.
        producer = session.createProducer(null);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);

        consumer = session.createConsumer(adminQueue);
        log.info("Created consumer for queue named [{}]", queueName);

        // The listener is attached last, so messages are delivered only after the producer it
        // replies through exists.
        consumer.setMessageListener(responseListener);

    }

    /**
     * Closes only the consumer; the session and producer stay as they are until the next listen
     * replaces them.
     */
    @Override
    public void close() {
        try {
            consumer.close();
        } catch (JMSException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isSessionChanged() {
        // Compares object identity: a provider that returns a new Session object after
        // reconnecting makes this true, and the responder then restarts.
        return session != sessionProvider.getSession();
    }

}
