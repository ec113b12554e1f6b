/*
 * Stand-in for the HQ server, not the real one. It runs an embedded ActiveMQ broker with the
 * project's OneConsumerPlugin and answers the updater's RPC on the headquarter queue through the
 * project's rpc2 classes. IUpdaterRpc lists the packages found under the folder given on the
 * command line (<folder>/<name>/<version>/..., relay packages under <folder>/relay/<name>/<version>)
 * and a small HTTP server in the same program serves their files. Feedback and logs are printed.
 * GET /call?queue=client.<coreId>.updater calls IBasicRpc.info on that client queue and prints it.
 *
 * Settings (system properties): hq.broker (default tcp://localhost:61616), hq.http.host
 * (default localhost) and hq.http.port (default 8480).
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import basic.rpc.IBasicRpc;
import routing.Endpoints;
import rpc.contract.appcommon.ISystemHealthRpc;
import rpc2.client.DefaultRpcProvider;
import rpc2.commons.DefaultMessageCodec;
import rpc2.jms.ClientQueues;
import rpc2.jms.QueueRpcClient;
import rpc2.jms.plugin.duplicate.OneConsumerPlugin;
import rpc2.recovery.AdminQueueHandler;
import rpc2.service.DefaultRpcExecutor;
import updater.rpc.IUpdaterRpc;
import util.Hashes;
import util.InstanceResolver;

public class HqStandIn implements IUpdaterRpc, ISystemHealthRpc {
	private final File folder;
	private final String updateUrl;

	HqStandIn(File folder, String updateUrl) {
		this.folder = folder;
		this.updateUrl = updateUrl;
	}

	public static void main(String[] args) throws Exception {
		String brokerUrl = System.getProperty("hq.broker", "tcp://localhost:61616");
		String host = System.getProperty("hq.http.host", "localhost");
		int port = Integer.parseInt(System.getProperty("hq.http.port", "8480"));
		HqStandIn hq = new HqStandIn(new File(args[0]), "http://" + host + ":" + port + "/get?app={name}&v={version}");

		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setPlugins(new BrokerPlugin[] { new OneConsumerPlugin() });
		broker.addConnector(brokerUrl);
		broker.start();

		Connection connection = new ActiveMQConnectionFactory("hq", "hq", brokerUrl).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		Map<Class<?>, Object> services = new HashMap<>();
		services.put(IUpdaterRpc.class, hq);
		services.put(ISystemHealthRpc.class, hq);
		DefaultMessageCodec codec = new DefaultMessageCodec();
		DefaultRpcExecutor executor = new DefaultRpcExecutor(new InstanceResolver() {
			public <T> T getInstance(Class<T> type) {
				return type.cast(services.get(type));
			}
		}, codec);
		executor.register(IUpdaterRpc.class);
		executor.register(ISystemHealthRpc.class);
		new AdminQueueHandler(() -> session).listen(Endpoints.Headquarter.get().getQueueName(), executor);
		DefaultRpcProvider clients = new DefaultRpcProvider(codec, () -> new QueueRpcClient(new ClientQueues(() -> session)));

		HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/get", exchange -> hq.serveFile(exchange));
		http.createContext("/call", exchange -> {
			String queue = query(exchange).get("queue");
			String answer = clients.getProxy(IBasicRpc.class, () -> queue).info();
			print("client queue %s answered: %s", queue, answer);
			reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
		});
		http.start();
		print("HQ stand-in: broker %s, packages %s, files %s", brokerUrl, hq.folder.getAbsolutePath(), hq.updateUrl);
	}

	@Override
	public AppsResponse apps(String coreId, String uid, String brokerHost) {
		AppsResponse response = new AppsResponse();
		response.updateUrl = updateUrl;
		response.list = new ArrayList<>();
		addPackages(response.list, folder, false);
		addPackages(response.list, new File(folder, "relay"), true);
		print("apps core=%s uid=%s brokerHost=%s: %d packages", coreId, uid, brokerHost, response.list.size());
		return response;
	}

	private void addPackages(List<AppPackage> list, File dir, boolean forRelay) {
		for (File name : children(dir, true)) {
			if (!forRelay && name.getName().equals("relay")) continue;
			for (File version : children(name, true)) {
				AppPackage app = new AppPackage();
				app.name = name.getName();
				app.version = version.getName();
				app.forRelay = forRelay;
				list.add(app);
			}
		}
	}

	@Override
	public AppInfo appInfo(String coreId, String uid, String name, String version) {
		File dir = packageDir(name, version);
		if (dir == null) return null;
		AppInfo info = new AppInfo();
		info.root = folderInfo(dir);
		return info;
	}

	private FolderInfo folderInfo(File dir) {
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.name = dir.getName();
		folderInfo.files = new ArrayList<>();
		folderInfo.folders = new ArrayList<>();
		for (File file : children(dir, false)) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.name = file.getName();
			fileInfo.size = file.length();
			fileInfo.hash = Hashes.computeHash(file);
			folderInfo.files.add(fileInfo);
		}
		for (File sub : children(dir, true)) folderInfo.folders.add(folderInfo(sub));
		return folderInfo;
	}

	@Override
	public void installFeedback(String coreId, String uid, String name, String version, boolean success, String message) {
		print("installFeedback core=%s uid=%s app=%s version=%s success=%s message=%s", coreId, uid, name, version, success, message);
	}

	@Override
	public void appLog(int code, String coreId, String app, String message) {
		print("appLog code=%d core=%s app=%s message=%s", code, coreId, app, message);
	}

	@Override
	public void addUnstructuredDocument(String coreId, String payload) {
		print("addUnstructuredDocument core=%s payload=%s", coreId, payload);
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		File dir = packageDir(query.get("app"), query.get("v"));
		File file = dir == null ? null : new File(dir, query.getOrDefault("path", ""));
		if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			print("download refused: %s", exchange.getRequestURI());
			reply(exchange, 404, new byte[0]);
			return;
		}
		print("download core=%s %s", query.get("coreId"), file);
		reply(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private File packageDir(String name, String version) {
		for (File base : new File[] { folder, new File(folder, "relay") }) {
			File dir = new File(new File(base, name), version);
			if (dir.isDirectory()) return dir;
		}
		return null;
	}

	private static List<File> children(File dir, boolean folders) {
		List<File> list = new ArrayList<>();
		File[] files = dir.listFiles();
		if (files == null) return list;
		java.util.Arrays.sort(files);
		for (File file : files) if (file.isDirectory() == folders) list.add(file);
		return list;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> map = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void print(String format, Object... args) {
		System.out.println(String.format(format, args));
	}
}
