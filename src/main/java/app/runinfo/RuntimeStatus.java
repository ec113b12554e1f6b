/*
 * Describes the running JVM: start time, uptime, heap use and live threads, one per line.
 */
package app.runinfo;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

import app.util.TextUtil;

public class RuntimeStatus {
	public String describe() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		Runtime memory = Runtime.getRuntime();
		return "Start time :" + new Date(runtime.getStartTime()) + TextUtil.LINE_SEPARATOR
				+ "Uptime ms :" + runtime.getUptime() + TextUtil.LINE_SEPARATOR
				+ "Heap used :" + (memory.totalMemory() - memory.freeMemory()) + " of " + memory.maxMemory() + TextUtil.LINE_SEPARATOR
				+ "Threads :" + Thread.activeCount();
	}
}
