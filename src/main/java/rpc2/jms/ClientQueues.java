/*
 * Routes requests to one RpcQueueClient per queue name, creating each on first use and reusing it
 * afterwards. When the session provider returns a different session from the last one seen, every
 * cached client is discarded so new ones are built on the new session. Checked and unchecked
 * failures both reach the caller as RuntimeException.
 */
package rpc2.jms;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.jms.JMSException;
import javax.jms.Session;

import rpc2.commons.RpcRemoteException;

public class ClientQueues implements RequestSender {

    private SessionProvider sessionProvider;
    private Session session;

    @Inject
    public ClientQueues(SessionProvider jmsSession) {
        this.sessionProvider = jmsSession;
    }

    @Override
    public String sendRequest(String queueName, String requestData) {
        Objects.requireNonNull(queueName, "JMS queue name can't be null");

        // Checked once without the lock and again inside it, so the cache is cleared by only one
        // thread per session change.
        if (session != sessionProvider.getSession()) {
            synchronized (endpoints) {
                if (session != sessionProvider.getSession()) {
                    endpoints.clear();
                    session = sessionProvider.getSession();
                }
            }
        }
        String result;
        try {
            result = sendOnEndpoint(queueName, requestData);
        } catch (RpcRemoteException e) {
            throw new RuntimeException(e);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }

    ConcurrentHashMap<String, RpcQueueClient> endpoints = new ConcurrentHashMap<>();

    private String sendOnEndpoint(String queueName, String requestData) throws JMSException, RpcRemoteException {
        RpcQueueClient endPoint;
        // Holding the lock makes lookup and creation one step, so concurrent first requests for a
        // queue share one client.
        synchronized (endpoints) {
            endPoint = endpoints.get(queueName);
            if (endPoint == null) {
                endPoint = new RpcQueueClient(queueName, sessionProvider);
                endpoints.put(queueName, endPoint);
            }
        }
        return endPoint.request(requestData);
    }
}
