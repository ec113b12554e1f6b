/*
 * Starts a responder on a changeable queue name and registers a shutdown hook that closes the JMS
 * session. The hook calls getSession when it runs, so it closes whichever session is current at
 * shutdown, not necessarily the one the responder started with.
 */
package rpc2.jms;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rpc2.server.RpcHandler;
import rpc2.recovery.ResponderService;
import tasks.ShutdownHooks;

public class ResponderStarter {

    static final Logger log = LoggerFactory.getLogger(ResponderStarter.class);
    private ResponderService responderService;
    private SessionProvider session;

    @Inject
    public ResponderStarter(ResponderService responderCtl, SessionProvider session) {
        this.responderService = responderCtl;
        this.session = session;
    }

    public void start(QueueNameSupplier changableQueueName, RpcHandler rpcExecutor) {
        getResponderService().start(changableQueueName, rpcExecutor);
        ShutdownHooks.getInstance().addHook(new Runnable() {
            @Override
            public void run() {
                log.info("Closing session due to shutdown");
                // Close failures are logged rather than propagated out of the hook.
                try {
                    session.getSession().close();
                } catch (Exception ex) {
                    log.warn("", ex);
                }
            }
        });
    }

    public ResponderService getResponderService() {
        return responderService;
    }

}
