/*
 * Builds the process's shared singletons in a fixed order and starts background services, once per
 * process via start. The constructor assigns the static instance fields that AppModule later
 * binds, then sets up logging, process control, heap dumping, an uncaught-exception handler, a
 * run-info writer and the database driver. Later steps read earlier statics, so reordering them
 * can leave a null. getInstance fails until the constructor has begun.
 */
package app.core;

import java.io.File;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.logging.LogInitializer;
import runinfo.ProcessInfo;
import app.runinfo.RunInfoWriter;
import basic.heap.HeapDumper;
import heap.ProcessControl;
import database.DatabaseSelector;
import location.DefaultPathProvider;
import location.Location;
import location.LocationResolver;
import log.HqLogAppender;
import messaging.SpoolQueue;
import messaging.XmlSerializer;
import util.RevisionInfo;
import util.TextChecks;

public class AppBootstrap {
    public static Date startTime = new Date();
    private final LogInitializer logConfig;
    public String appName;
    final Logger log = LoggerFactory.getLogger(getClass());

    private static AppBootstrap instance;
    private static String defaultLogLevel = "INFO";

    public static synchronized AppBootstrap getInstance() {
        // Throws rather than returning null so a call before start fails at once.
        if (instance == null) throw new NotInitializedException();
        return instance;
    }

    public static void start(Class locationClass) {
        DefaultPathProvider codebase = new DefaultPathProvider(locationClass);
        // The app name is the class's simple name in lowercase, e.g. class MyApp gives "myapp";
        // the instance registers itself, so the result need not be kept.
        new AppBootstrap(locationClass.getSimpleName().toLowerCase(), defaultLogLevel, null, codebase);
    }

    private AppBootstrap(String appName, String logLevelRoot, String multiApp, DefaultPathProvider codebase) {
        // A second construction throws; instance is assigned before the rest of setup runs.
        if (instance != null) throw new RuntimeException("Already initialized");
        instance = this;

        this.appName = appName.toLowerCase();

        RevisionInfo revisionInfo = new RevisionInfo();
        DefaultPathProvider.instance = codebase != null ? codebase : new DefaultPathProvider();
        LocationResolver.instance = new LocationResolver(DefaultPathProvider.instance);
        XmlSerializer.instance = new XmlSerializer();
        // The core registry reads core.properties from the CORE location, so the resolver must
        // exist first.
        CoreRegistryStore.instance = new CoreRegistryStore(LocationResolver.instance);

        AppInfo.instance = new AppInfo(DefaultPathProvider.instance, appName.toLowerCase());
        // Settings file is the app name plus ".properties" in the CONFIGURATIONS location.
        FileSettings.instance = new FileSettings(new File(LocationResolver.instance.resolve(Location.CONFIGURATIONS),
                AppInfo.instance.getAppName() + ".properties"));
        SpoolQueue.instance = new SpoolQueue(new File(LocationResolver.instance.resolve(Location.LOG), "to-hq-ser").toString());
        HqLogAppender.instance = new HqLogAppender(SpoolQueue.instance, AppInfo.instance, XmlSerializer.instance);

        // Runs after the statics exist and before file logging is initialized.
        EarlyStartup.run();

        // Log name joins the app name, the folder name of a fresh default path provider and any
        // multiApp suffix, e.g. app "myapp", folder "1.2" and no multiApp give myapp-1.2.log.
        String appNameAndVers =
            this.appName + "-" +
            new DefaultPathProvider().getFolderName() +
            (TextChecks.isNullOrEmpty(multiApp) ? "" : "-" + multiApp);

        File logFile = new File(LocationResolver.instance.resolve(Location.LOG), appNameAndVers + ".log");
        logConfig = new LogInitializer(logFile, logLevelRoot).initialize();

        log.info("Initialized common core for [{}]", appName);
        ProcessControl.getInstance().load();
        log.info("Process name [{}]", ProcessInfo.getProcessName());
        log.info(revisionInfo.getRevision());
        LocationResolver.instance.logAll();

        HeapDumper heapDumpApp = new HeapDumper(LocationResolver.instance, AppInfo.instance);
        heapDumpApp.prepareCandidateDump();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                log.error("Uncaught Exception in thread '" + t.getName(), e);
                // Exits with status 1 only when ProcessControl reports it is not enabled;
                // otherwise only the log line is written.
                if (!ProcessControl.getInstance().isEnabled()) ProcessControl.exit(1);
            }
        });

        RunInfoWriter runInfoPoll = new RunInfoWriter(LocationResolver.instance, AppInfo.instance, revisionInfo);
        runInfoPoll.start();

        // Applies the database driver last, using the registry built above.
        new DatabaseSelector(CoreRegistryStore.instance).applyDriver();
    }

    private static class NotInitializedException extends RuntimeException {
    }

}
