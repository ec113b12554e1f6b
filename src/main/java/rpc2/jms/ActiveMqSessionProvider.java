/*
 * Lazily creates and caches one ActiveMQ session and recreates it once it is found closed.
 * getSession is synchronized. On first use it builds a ValueNotifier over the broker URL supplier,
 * whose change callback closes the session so the next call reconnects. Creating a session first
 * closes the previous connection, then opens a new one with a client ID built from the registry ID
 * and application name. Creation repeats until it succeeds.
 */
package rpc2.jms;

import javax.inject.Inject;
import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSession;
import org.apache.activemq.AsyncCallback;
import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.TextChecks;
import app.core.AppIdentity;
import app.core.CoreRegistry;
import app.notify.ValueChangeListener;
import app.notify.ValueNotifier;
import app.notify.ValueSupplier;
import app.retry.Retrier;
import app.util.ThreadSleeper;
import app.util.ThrowingRunnable;

public class ActiveMqSessionProvider implements SessionProvider {

    private BrokerUrlProvider brokerUrlProvider;
    private CoreRegistry core;
    private AppIdentity appInfo;
    private ActiveMQSession session;

    static final Logger log = LoggerFactory.getLogger(ActiveMqSessionProvider.class);
    private boolean restored;

    private ValueNotifier<String> brokerUrlNotifier;
    private Connection connection;

    @Inject
    public ActiveMqSessionProvider(BrokerUrlProvider urlProvider, CoreRegistry core, AppIdentity appInfo) {
        this.brokerUrlProvider = urlProvider;
        this.core = core;
        this.appInfo = appInfo;
    }

    @Override
    public synchronized Session getSession() {

        if (brokerUrlNotifier == null) {
            brokerUrlNotifier = new ValueNotifier<>(this.getClass().getSimpleName(), new ValueSupplier<String>() {
                @Override
                public String get() {
                    return brokerUrlProvider.getBrokerUrl();
                }
            });
            brokerUrlNotifier.setValueChangeListener(new ValueChangeListener<String>() {
                @Override
                public void onValueChanged(Object newValue, Object oldValue) {
                    closeSession();
                }
            });
        }

        // A session found closed is dropped and rebuilt; restored makes the lines below log the
        // recovery.
        if (session != null && session.isClosed()) {
            restored = true;
            log.warn("Session is closed");
            session = null;
        }

        if (session == null) {
            createSession();
        }

        if (restored) {
            log.info("Session is now restored");
        }
        // Cleared on every call, so the recovery message appears only for the call that rebuilt
        // the session.
        restored = false;
        return session;
    }

    /**
     * Swallows close errors and always clears the field, so the next getSession creates a fresh
     * session.
     */
    private void closeSession() {
        try {
            if (session != null && !session.isClosed()) {
                session.close();
            }
        } catch (Exception ex) {
            //ignore
        }
        session = null;

    }

    private void createSession() {
        // Each round makes up to 36 attempts 10 seconds apart (about six minutes), then logs the
        // last failure and starts over. The method returns only once a session exists.
        while (true) {
            Retrier retry = Retrier.create(36)
                    .setSleepTime(Duration.standardSeconds(10));
            retry.runWithRetry(new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    Connection connection = createConnection();
                    session = (ActiveMQSession) connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                }
            });

            if (retry.isSucceeded()) {
                break;
            }

            log.error("Notifying error. Retrying again...", retry.getLastException());

        }

    }

    public Connection createConnection() throws JMSException {
        // Closing first keeps the connection field pointing at the newest connection and closes
        // the one it replaces.
        closeConnection();

        // Per the ActiveMQ constructor, the registry ID is the user name, the registry uid is the
        // password, and the third argument is a non-blank broker URL.
        ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(
                core.getId(),
                core.getUid(),
                resolveBrokerUrl());

        connection = connectionFactory.createConnection();
        // Example: registry ID "x" and app name "svc" give client ID "CID_x_svc".
        connection.setClientID(String.format("CID_%s_%s",core.getId(),appInfo.getAppName()));

        connection.setExceptionListener(new AsyncCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onException(JMSException exception) {
            }
        });
        connection.start();

        return connection;
    }

    private String resolveBrokerUrl() {
        // Blocks, checking every 10 seconds, until the provider returns a non-blank URL.
        while (true) {
            String brokerUrl = brokerUrlProvider.getBrokerUrl();
            if (TextChecks.isBlank(brokerUrl)) {
                log.error("urlProvider.getBrokerUrl() not available. Retring in 10 seconds ");
                ThreadSleeper.sleepMillis(10000);
                continue;
            }
            log.info("using brokerUrl: {} from {}", brokerUrl, brokerUrlProvider.getClass().getName());
            return brokerUrl;
        }
    }

    private void closeConnection() {
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (JMSException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
