/*
 * Headquarters' updater RPC: the packages for a core, the file tree of one package, and the
 * result of its install.
 */
package updater.rpc;

import java.util.List;

public interface IUpdaterRpc {
	AppsResponse apps(String coreId, String uid, String brokerHost);

	AppInfo appInfo(String coreId, String uid, String name, String version);

	void installFeedback(String coreId, String uid, String name, String version, boolean success, String message);

	class AppsResponse {
		public String updateUrl;
		public List<AppPackage> list;
	}

	class AppPackage {
		public String name;
		public String version;
		public boolean forRelay;
	}

	class AppInfo {
		public FolderInfo root;
	}

	class FolderInfo {
		public String name;
		public List<FileInfo> files;
		public List<FolderInfo> folders;
	}

	class FileInfo {
		public String name;
		public long size;
		public String hash;
	}
}
