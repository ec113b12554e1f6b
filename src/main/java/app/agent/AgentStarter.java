/*
 * Attaches the configured Java agent once its parameters and jar path are both set and the jar
 * file exists. start makes one attempt on the calling thread, then gives a background task a loop
 * that tries again every second until an attempt succeeds. The synchronized tryLoadAgent checks
 * the started flag first, so the attach runs at most once.
 */
package app.agent;

import basic.heap.BackgroundTask;
import app.core.Settings;
import app.util.ThreadSleeper;
import util.TextChecks;

import java.io.File;

import javax.inject.Inject;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentStarter {
    final Logger log = LoggerFactory.getLogger(this.getClass());
    private Settings settings;
    private JavaAgentLoader javaAgent;

    private boolean started;

    @Inject
    public AgentStarter(Settings appProperties, JavaAgentLoader javaAgent) {
        this.settings = appProperties;
        this.javaAgent = javaAgent;
    }

    public void start() {
        tryLoadAgent();

        new BackgroundTask().start("java-agent-starter", new Runnable() {
            @Override
            public void run() {
                keepTrying();
            }
        });
    }

    private void keepTrying() {
        try {
            while (!started) {
                ThreadSleeper.sleepFor(Duration.standardSeconds(1));
                tryLoadAgent();
            }
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    private synchronized void tryLoadAgent() {
        if (started) {
            return;
        }
        String params = settings.getProperty("java.agent.params");
        String pathToAgentJar = settings.getProperty("java.agent.jar.path");
        // If either setting is null or empty, nothing happens here and the background loop tries
        // again a second later.
        if (!TextChecks.isNullOrEmpty(params) && !TextChecks.isNullOrEmpty(pathToAgentJar)) {
            if (new File(pathToAgentJar).exists()) {
                javaAgent.attachAgent(pathToAgentJar, params);
                // attachAgent logs most of its own failures instead of throwing them, so a failed
                // attach still sets started and stops the retries.
                this.started = true;
            } else {
                log.warn("Jar not found: {} (sleeping 60 seconds)", pathToAgentJar);
                // The method is synchronized, so this sleep holds the lock. The first call from
                // start blocks its caller for a minute.
                ThreadSleeper.sleepFor(Duration.standardSeconds(60));
            }
        }
    }

}
