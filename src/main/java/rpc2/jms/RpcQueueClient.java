/*
 * Sends request-reply calls to one queue over JMS and blocks the caller until the matching reply
 * arrives. setup creates a non-persistent producer for the target queue, plus a temporary reply
 * queue whose consumer hands replies to onMessage. request registers a PendingResponse under a
 * fresh UUID correlation ID, sends, and waits on that entry's condition. onMessage finds the entry
 * by correlation ID, stores the text and signals. The pending map links caller threads to the JMS
 * delivery thread.
 */
package rpc2.jms;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import common.Timeouts;
import rpc2.commons.RpcRemoteException;
import rpc2.commons.RpcTimeoutException;

class RpcQueueClient implements MessageListener {

    static final Logger log = LoggerFactory.getLogger(RpcQueueClient.class);

    public TemporaryQueue responseQueue;

    public MessageProducer producer;

    private String queueName;

    private SessionProvider sessionProvider;

    /**
     * Per-call rendezvous: the caller waits on condition, and the delivery thread sets response
     * and signals while holding lock.
     */
    class PendingResponse {
        String response;
        final Lock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
    }

    /**
     * Keyed by correlation ID; each entry lives only for the duration of one request call.
     */
    ConcurrentHashMap<String, PendingResponse> pending = new ConcurrentHashMap<>();

    public RpcQueueClient(String queueName, SessionProvider jmsSession) throws JMSException {
        this.queueName = queueName;
        this.sessionProvider = jmsSession;
        setup();
    }

    private void setup() throws JMSException {
        Session session = sessionProvider.getSession();


        if (log.isDebugEnabled()) {
            log.debug("Instance={} creating destination queue={}", System.identityHashCode(this), queueName);
        }

        Queue adminQueue = session.createQueue(queueName);

        //setup producer
        producer = session.createProducer(adminQueue);
        producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
        // Messages expire 240 seconds (240 * 1000 ms) after sending if not consumed.
        producer.setTimeToLive(240 * 1000);

        //setup response consumer
        responseQueue = session.createTemporaryQueue();
        MessageConsumer responseConsumer = session.createConsumer(responseQueue);
        responseConsumer.setMessageListener(this);
    }

    public void onMessage(Message message) {
        if (log.isDebugEnabled()) {
            log.debug("Instance={} onMessage queue={} id={}", System.identityHashCode(this), queueName, messageIdOf(message));
        }

        try {
            // Non-text messages are dropped without waking any waiter, so that caller ends in a
            // timeout.
            if (!(message instanceof TextMessage)) {
                return;
            }
            TextMessage textMessage = (TextMessage) message;
            String correlationId = textMessage.getJMSCorrelationID();
            PendingResponse pendingResponse = pending.get(correlationId);
            if (pendingResponse != null) {
                pendingResponse.lock.lock();
                try {
                    pendingResponse.response = textMessage.getText();
                    pendingResponse.condition.signal();
                } finally {
                    pendingResponse.lock.unlock();
                }
            } else {
                log.warn("CorrelationId not found {}. Msg received after timeout?", correlationId);
            }
        } catch (JMSException e) {
            throw new RuntimeException(e);
        }
    }

    private String messageIdOf(Message message) {
        try {
            return message.getJMSMessageID();
        } catch (JMSException e) {
            return "exception:" + e.getMessage();
        }
    }

    public String request(String requestData) throws JMSException, RpcRemoteException {
        if (log.isDebugEnabled()) {
            log.debug("request=[{}]", requestData);
        }
        TextMessage rpcMessage = sessionProvider.getSession().createTextMessage();
        rpcMessage.setText(requestData);

        rpcMessage.setJMSReplyTo(responseQueue);

        PendingResponse response = new PendingResponse();
        String correlationId = UUID.randomUUID().toString();
        // The entry is registered before sending, so a reply can never arrive ahead of its map
        // entry.
        pending.put(correlationId, response);

        try {

            rpcMessage.setJMSCorrelationID(correlationId);

            // Locked before sending: onMessage cannot take the lock until await releases it, so an
            // instant reply is not signalled before the caller waits.
            response.lock.lock();
            // Uses the producer's own delivery mode and priority with an explicit 240-second
            // time-to-live.
            producer.send(rpcMessage, producer.getDeliveryMode(), producer.getPriority(), 240 * 1000);

            if (awaitResponse(response)) {
                throw new RpcTimeoutException();
            } else {
                return response.response;
            }


        } finally {
            // Always unlocks and removes the entry, so a late reply for a timed-out call finds
            // nothing and is only logged.
            response.lock.unlock();
            pending.remove(correlationId);
        }


    }

    /**
     * Waits in slices of up to 10 seconds. It logs a warning after each empty slice and an info
     * line if a reply arrives after such a warning. A zero timeout setting reports a timeout at
     * once without waiting.
     */
    private boolean awaitResponse(PendingResponse response) {
        //returns true if timed out
        if (Timeouts.responseTimeoutMillis == 0) {
            return true;
        }
        boolean warned = false;
        // Slice count rounds the setting up to whole 10-second slices; example: a setting of
        // 25000 ms gives 3 slices.
        int idxMax = (Timeouts.responseTimeoutMillis + 9999) / 10000;
        for (int idx = 0; idx < idxMax; idx++) {
            if (awaitSignal(response)) {
                if (warned) {
                    log.info("Rpc call queueName={} hashCode={} message received.",
                            queueName, System.identityHashCode(response));
                }
                if (log.isDebugEnabled()) {
                    log.debug("response=[{}]", response.response);
                }
                return false;
            } else {
                log.warn("Rpc call queueName={} hashCode={} waiting response message",
                        queueName, System.identityHashCode(response));
                warned = true;
            }
        }
        return true;
    }

    /**
     * Waits up to 10 seconds, releasing the lock meanwhile. true means the wait ended before the
     * time ran out, normally because onMessage signalled. An interrupt is rethrown unchecked.
     */
    private boolean awaitSignal(PendingResponse response) {
        try {
            return response.condition.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

    }

}
