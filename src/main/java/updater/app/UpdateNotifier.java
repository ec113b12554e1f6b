/*
 * Downloads and installs one announced application version. It asks the update RPC for the file
 * tree, pulls each file through the local file cache, downloading only misses, copies them into a
 * uniquely named temporary directory, then atomically renames that directory to the final
 * name/version directory. Local apps go to the injected repository and run their install scripts;
 * relay apps go to the server repository and skip scripts. Success is reported over RPC before the
 * rename, and any exception is reported as a failure and rethrown.
 */
package updater.app;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import javax.inject.Inject;

import app.core.CoreRegistry;
import app.util.ThreadSleeper;

import ids.CoreIds;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import updater.rpc.IUpdaterRpc;
import updater.rpc.RpcProvider;
import updater.server.ServerRepositoryProvider;

public class UpdateNotifier implements UpdateListener {
	final Logger log = LoggerFactory.getLogger(getClass());

	private final AppRepository appRepository;

	private ServerRepositoryProvider serverRepositoryProvider;

	private final PackDownloader packDownloader;

	private CoreRegistry core;

	private RpcProvider rpcProvider;

	private ScriptExecutor scriptRunner;

	private FileCache cache;

	@Inject
	public UpdateNotifier(AppRepository appRepository, ServerRepositoryProvider serverRepositoryProvider, PackDownloader packDownloader,
			CoreRegistry core, RpcProvider rpcProvider, ScriptExecutor scriptRunner, FileCache cache) {
		this.appRepository = appRepository;
		this.serverRepositoryProvider = serverRepositoryProvider;
		this.packDownloader = packDownloader;
		this.core = core;
		this.rpcProvider = rpcProvider;
		this.scriptRunner = scriptRunner;
		this.cache = cache;
	}

	@Override
	public void notifyAvailability(String urlAppMask, String appName, String appVersion) throws Exception {
		log.info("notifyAvailability appName={} appVersion={}", appName, appVersion);
		AppEntry app = new AppEntry();
		app.name = appName;
		app.version = appVersion;
		app.forRelay = false;
		// processApp also returns normally on an empty server response, so the updater check below
		// runs in that case as well.
		processApp(urlAppMask, app, appRepository);
		// The two-minute sleep gives a newly installed updater time to take over this process; if
		// this thread wakes up, the exception signals that no takeover happened.
		if (isUpdaterApp(appName)) {
			log.info("Last installed application is updater. Sleeping 2 minutes for takeover");
			ThreadSleeper.sleepMillis(2 * 60 * 1000);
			throw new RuntimeException("Takeover not happened?");
		}
	}

	private boolean isUpdaterApp(String appName) {
		return "updater".equals(appName);
	}

	@Override
	public void notifyAvailabilityForRelay(String updateUrl, AppEntry app) throws IOException {
		log.info("notifyAvailabilityForRelay appName={} appVersion={}", app.name, app.version);
		processApp(updateUrl, app, serverRepositoryProvider.getAppRepository());
	}

	private void processApp(String urlAppMask, AppEntry app, AppRepository appRepository) throws IOException {
		// Example: mask .../get?app={name}&v={version} with name=store, version=2 gives
		// .../get?app=store&v=2; coreId, coreUid and an empty path= are then appended with &, so
		// the mask must already carry a query string.
		String urlNoAuth = urlAppMask.replace("{name}", app.name);
		urlNoAuth = urlNoAuth.replace("{version}", app.version);
		String url = String.format("%s&coreId=%s&coreUid=%s&path=", 
				urlNoAuth, core.getId(), core.getUid()
		);
		File toRenameDir = null;
		try {
			IUpdaterRpc.AppInfo appInfo = rpcProvider.getRpc().appInfo(core.getId(), core.getUid(),
					app.name, app.version);

			// An empty answer is only logged: nothing is downloaded and no feedback is sent.
			if ((appInfo == null) || (appInfo.root == null)) {
				log.warn("Unusual empty response from server. Auth failed?");
				return;
			}

			// The random suffix keeps this temporary directory from colliding with one left by an
			// earlier or parallel attempt for the same version.
			toRenameDir = appRepository.getAppDirectory(app.name, app.version + "-temp-"+UUID.randomUUID() );
			downloadFolder(appInfo.root, "", toRenameDir, url);

			File finalName = appRepository.getAppDirectory(app.name, app.version);
			// Success is reported before the rename; if the rename or the install scripts fail
			// afterwards, the catch sends a second, failed feedback.
			sendFeedback(app, null);
			moveWithRetry(toRenameDir, finalName);
			log.info("Download ok {}{}/{}", app.forRelay? "forRealy " : " ", app.name, app.version);
			// Relay packages are only stored for others, so their scripts are not run here.
			if (!app.forRelay) {
				scriptRunner.runInstallScripts(finalName.getAbsolutePath());
				log.info("Install ok app=[{}] vers=[{}]", app.name, app.version);
			}
		} catch (Exception ex) {
			// A failed attempt removes its partly filled temporary directory.
			FileUtils.deleteQuietly(toRenameDir);
			sendFeedback(app, ex);
			throw ex;
		}
	}

	/**
	 * Tries the atomic rename up to 30 times, sleeping 10 seconds after each failure, so it can
	 * block about five minutes before giving up with a RuntimeException.
	 */
	private void moveWithRetry(File toRenameDir, File finalName) throws IOException {
		int retry = 30;
		while (retry-- > 0) {
			try {
				// ATOMIC_MOVE either makes the whole directory appear under its final name or
				// throws, so isInstalled does not see a partly copied version.
				Files.move(toRenameDir.toPath(), finalName.toPath(), StandardCopyOption.ATOMIC_MOVE);
				return;
			} catch (Exception ex) {
				log.error("Error (retry {}) while moving directory from [{}] to [{}]", retry, toRenameDir.getAbsolutePath(), finalName.getAbsolutePath());
				ThreadSleeper.sleepMillis(10 * 1000);
			}
		}
		throw new RuntimeException("Rename failed retry exhausted");
	}

	/**
	 * Walks the tree depth-first, first the current folder's files, then each subfolder with a
	 * path prefix that grows, e.g. lib/ then lib/ext/. The relative path is URL-encoded and
	 * appended after path= to form each file's download URL.
	 */
	private void downloadFolder(IUpdaterRpc.FolderInfo curFolder, String parentFolder, File destDir, String urlPathMask) throws IOException {
		if (curFolder.files != null) {
			for (IUpdaterRpc.FileInfo file : curFolder.files) {
				String path = parentFolder + file.name;

				// The lookup uses the server's name, size and hash, so a hit skips the network
				// entirely.
				File cached = getCachedFile(file);
				if (cached == null) {
					String url = urlPathMask + URLEncoder.encode(path, "UTF-8");
					log.info( "Downloading file {}", url);
					Path tempFile = packDownloader.download(url);
					try {
						// addToCache throws on a hash mismatch, which aborts the whole install before
						// this file is copied into the directory.
						cache.addToCache(file.name, tempFile.toFile(), file.hash);
						// Re-reads the entry so the copy below takes the cached file, not the
						// temporary one deleted next.
						cached = getCachedFile(file);
					} finally {
						deleteTempFile(tempFile.toFile());
					}
				} else {
					log.info("File is present in cache {}", path);
				}

				FileUtils.copyFile(cached, childOf(destDir, file.name));
			}
		}

		if (curFolder.folders != null) {
			for (IUpdaterRpc.FolderInfo folder : curFolder.folders) {
				File dir = childOf(destDir, folder.name);
				log.info("creating folder {}", dir.getAbsolutePath());
				// Subfolders are created before recursing because copyFile writes into them.
				dir.mkdirs();
				downloadFolder(folder, parentFolder + folder.name + "/", dir, urlPathMask);
			}
		}
	}

	/**
	 * Throws IOException when the canonical child path lies outside dir, so server-supplied names
	 * such as ../x cannot place files elsewhere.
	 */
	private File childOf(File dir, String name) throws IOException {
		File child = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!child.getCanonicalPath().startsWith(base))
			throw new IOException(String.format("Invalid entry name %s", name));
		return child;
	}

	/**
	 * Registers deletion at JVM exit before deleting now, so a file that cannot be removed
	 * immediately is removed at shutdown.
	 */
	private void deleteTempFile(File file) {
		if (file.exists()) {
			file.deleteOnExit();
			file.delete();
		}
	}

	private File getCachedFile(IUpdaterRpc.FileInfo file) {
		return cache.getCachedFile(file.name, file.size, file.hash);
	}

	private void sendFeedback(AppEntry app, Exception ex) {
		boolean success = ex == null;

		String message = "";
		if (!success) {
			// Example failure text: java.io.IOException Invalid entry name x.
			message = String.format("%s %s", ex.getClass().getName(), ex.getMessage());
		}

		// Relay installs report under the id CoreIds.toCoreId derives from this core's id, not
		// under the raw id.
		String coreId = ((!app.forRelay) ? core.getId() : CoreIds.toCoreId(core.getId()));
		rpcProvider.getRpc().installFeedback(coreId, core.getUid(),
				app.name, app.version, success, message);
	}

}
