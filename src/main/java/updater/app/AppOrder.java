/*
 * Sorts application entries so that local installs come before relay ones and, within each group,
 * by a fixed rank with probe first, then updater, broker and the other names listed below in
 * order. Unknown names get the next free rank when first seen, kept process-wide in a static map,
 * so their order among themselves follows first encounter.
 */
package updater.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AppOrder {
	static int counter = 1;
	static HashMap<String, String> appOrders = new HashMap<String, String>();

	private static void assignOrder(String appName) {
		appOrders.put(appName, nextOrder());
	}

	private static String nextOrder() {
		// %2d pads to width two, e.g. 1 becomes " 1", so string comparison matches numeric order
		// for ranks 1 to 99.
		return String.format("%2d", counter++);
	}

	static {
		assignOrder("probe");
		assignOrder("updater");
		assignOrder("broker");
		assignOrder("derby");
		assignOrder("pgsqll");
		assignOrder("pgsqlw");
		assignOrder("pgsql");
		assignOrder("store");
		assignOrder("sym");
		assignOrder("browser");
		assignOrder("device");
	}
	private final ArrayList<AppEntry> apps;

	Comparator<AppEntry> comparator = new Comparator<AppEntry>() {
		@Override
		public int compare(AppEntry sx, AppEntry dx) {
			return orderKey(sx).compareTo(orderKey(dx));
		}
	};

	private String orderKey(AppEntry appPackage) {
		// Example: local store (rank 8) gives key "1 8" and relay probe gives "2 1", so the local
		// entry sorts first.
		return (appPackage.forRelay ? "2" : "1") + orderFor(appPackage);
	}

	/**
	 * Static synchronization makes the look-up-and-insert for unseen names atomic across all
	 * instances sharing the map.
	 */
	private synchronized static String orderFor(AppEntry appPackage) {
		String result = appOrders.get(appPackage.name);
		if (result == null) {
			result = nextOrder();
			appOrders.put(appPackage.name, result);
		}
		return result;
	}

	public AppOrder(ArrayList<AppEntry> list) {
		apps = list;
	}

	public List<AppEntry> sortedApps() {
		// Sorts the caller's list in place and returns a read-only view of that same list.
		Collections.sort(apps, comparator);
		return Collections.unmodifiableList(apps);
	}

}
