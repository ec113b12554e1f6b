/*
 * Builds one test harness per JVM: a temporary install root with app-updater.jar as codebase, an
 * embedded non-persistent broker, a registered core file, the booted updater, and a Guice injector
 * over AppModule. The same object plays HQ: an RPC executor on the hq.rpc queue hands IUpdaterRpc
 * and ISystemHealthRpc calls to the methods below, which record them as strings for await to poll.
 * An HTTP server serves files from packages under the updateUrl that apps returns, and tests steer
 * it through offer, setCore and tampered.
 */
package main;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import app.core.AppBootstrap;
import app.core.ThrowingAction;
import app.inject.InstanceLocator;
import rpc.contract.appcommon.ISystemHealthRpc;
import rpc2.commons.DefaultMessageCodec;
import rpc2.jms.SessionProvider;
import rpc2.jms.plugin.duplicate.OneConsumerPlugin;
import rpc2.recovery.AdminQueueHandler;
import rpc2.service.DefaultRpcExecutor;
import updater.rpc.ClientRpcStarter;
import updater.rpc.IUpdaterRpc;
import util.Hashes;
import util.InstanceResolver;

/**
 * One updater per test run, started as ServiceLauncher and Updater start it, in a temporary install root,
 * against an embedded broker with an HQ that records its calls and serves packages over HTTP.
 */
public class Agent implements IUpdaterRpc, ISystemHealthRpc {
	private static Agent instance;
	public final File root, packages;
	public final String brokerUrl;
	public final Injector injector;
	public final SessionProvider hqSession;
	/**
	 * RPC handlers add to this list from broker threads while test threads read it.
	 */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	/**
	 * apps copies this list; entries stay until a test removes them.
	 */
	public final List<AppPackage> offered = new ArrayList<>();
	/**
	 * Counts every download served, so tests can compare before and after to see whether the cache
	 * was used.
	 */
	public final AtomicInteger downloads = new AtomicInteger();
	/**
	 * When set, every download returns this text instead of the file, so its hash no longer
	 * matches appInfo's.
	 */
	public volatile String tampered;
	private final String updateUrl;

	/**
	 * synchronized, so concurrent first calls cannot build two harnesses; only the first caller
	 * pays for the start.
	 */
	public static synchronized Agent get() throws Exception {
		if (instance == null) instance = new Agent();
		return instance;
	}

	private Agent() throws Exception {
		root = Files.createTempDirectory("updater").toFile();
		packages = new File(root, "packages");
		// The path carries the app updater and version 1.0 under bin, and the jar name keeps the
		// app- prefix that ServiceInstallerTest expects.
		File jar = new File(root, "bin/updater/1.0/lib/app-updater.jar");
		FileUtils.touch(jar);
		System.setProperty("codebase", jar.getPath());

		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// ClientQueueTest expects a second consumer on a queue to be refused, the plugin installed
		// here.
		broker.setPlugins(new BrokerPlugin[] { new OneConsumerPlugin() });
		// Port 0 picks a free port; the publishable string holds the real address written into the
		// core file.
		brokerUrl = broker.addConnector("tcp://localhost:0").getPublishableConnectString();
		broker.start();
		// The core file is written before the updater boots, so it starts registered as s1.
		setCore("REGISTERED", "s1");

		AppBootstrap.start(Updater.class);
		injector = Guice.createInjector(new AbstractModule() {
			@Override
			protected void configure() {
				bind(ThrowingAction.class).to(Updater.class);
				bind(InstanceResolver.class).to(InstanceLocator.class);
			}
		}, new AppModule());

		javax.jms.Connection connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		hqSession = () -> session;
		// The resolver returns this Agent for each registered interface, so the HQ calls land in
		// the methods below.
		DefaultRpcExecutor hq = new DefaultRpcExecutor(new InstanceResolver() {
			public <T> T getInstance(Class<T> type) {
				return type.cast(Agent.this);
			}
		}, new DefaultMessageCodec());
		hq.register(IUpdaterRpc.class);
		hq.register(ISystemHealthRpc.class);
		new AdminQueueHandler(hqSession).listen("hq.rpc", hq);

		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		http.createContext("/", exchange -> {
			// For app=demo&v=1&...path=lib/a.txt the replace gives demo/1/lib/a.txt, and split
			// with limit 3 keeps lib/a.txt whole as the third part.
			String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
			String[] app = query.replaceAll(".*app=([^&]*)&v=([^&]*)&.*path=(.*)", "$1/$2/$3").split("/", 3);
			// The file is read from packages/name/version/path unless tampered is set.
			byte[] body = tampered != null ? tampered.getBytes(StandardCharsets.UTF_8)
					: Files.readAllBytes(new File(new File(new File(packages, app[0]), app[1]), app[2]).toPath());
			downloads.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		http.start();
		injector.getInstance(ClientRpcStarter.class).startRpc();
		// The {name} and {version} placeholders go out unchanged in apps responses; the handler
		// also expects a path parameter after them.
		updateUrl = "http://localhost:" + http.getAddress().getPort() + "/get?app={name}&v={version}";
	}

	/**
	 * Rewrites the whole core file with both broker keys on the embedded broker, which also undoes
	 * a broker switch made by a test.
	 */
	public void setCore(String status, String id) throws Exception {
		FileUtils.writeStringToFile(new File(root, "data/core/core.properties"), String.format(
				"id=%s\nuid=u1\nstatus=%s\nbrokerUrl=%s\ncore.updater.broker.url=%s\n", id, status, brokerUrl, brokerUrl),
				StandardCharsets.UTF_8);
	}

	/** Writes name/version/path files, pairs of path and content, and offers the package. */
	public void offer(String name, String version, boolean forRelay, String... pathAndContent) throws Exception {
		// Arguments come in path, content pairs; an odd count leaves the last path without content
		// and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pathAndContent.length; i += 2)
			FileUtils.writeStringToFile(new File(packages, name + "/" + version + "/" + pathAndContent[i]),
					pathAndContent[i + 1], StandardCharsets.UTF_8);
		AppPackage app = new AppPackage();
		app.name = name;
		app.version = version;
		app.forRelay = forRelay;
		offered.add(app);
	}

	public void await(String callPart) throws InterruptedException {
		// Up to 300 polls of 100 ms, 30 s, then one last check that fails with the full call list.
		for (int i = 0; i < 300 && calls.stream().noneMatch(c -> c.contains(callPart)); i++) Thread.sleep(100);
		if (calls.stream().noneMatch(c -> c.contains(callPart))) throw new AssertionError(callPart + " not in " + calls);
	}

	@Override
	public AppsResponse apps(String coreId, String uid, String brokerHost) {
		calls.add("apps " + coreId);
		AppsResponse response = new AppsResponse();
		response.updateUrl = updateUrl;
		// A copy, so offers made later do not change a response already sent.
		response.list = new ArrayList<>(offered);
		return response;
	}

	@Override
	public AppInfo appInfo(String coreId, String uid, String name, String version) {
		AppInfo info = new AppInfo();
		// Builds the tree from the package folder on each call and records no call.
		info.root = folder(new File(new File(packages, name), version));
		return info;
	}

	private FolderInfo folder(File dir) {
		FolderInfo folder = new FolderInfo();
		folder.name = dir.getName();
		folder.files = new ArrayList<>();
		folder.folders = new ArrayList<>();
		// listFiles returns null for a missing folder, so an unknown name or version fails here
		// with a NullPointerException.
		for (File child : dir.listFiles()) {
			if (child.isDirectory()) {
				folder.folders.add(folder(child));
				continue;
			}
			FileInfo file = new FileInfo();
			file.name = child.getName();
			file.size = child.length();
			// Hashes come from the stored files, so a tampered download cannot match.
			file.hash = Hashes.computeHash(child);
			folder.files.add(file);
		}
		return folder;
	}

	@Override
	public void installFeedback(String coreId, String uid, String name, String version, boolean success, String message) {
		// An empty message leaves a trailing space, for example "installFeedback s1 demo 1 true ",
		// which tests match.
		calls.add(String.format("installFeedback %s %s %s %s %s", coreId, name, version, success, message));
	}

	@Override
	public void appLog(int code, String coreId, String app, String message) {
		calls.add(String.format("appLog %d %s %s %s", code, coreId, app, message));
	}

	@Override
	public void addUnstructuredDocument(String coreId, String payload) {
		calls.add("addUnstructuredDocument " + coreId + " " + payload);
	}
}
