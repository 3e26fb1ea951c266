/*
 * Formats the JVM heap figures as one line in megabytes, and logs that line only when debug
 * logging is on.
 */
package com.obsavel.videoeditor.util;

import com.obsavel.videoeditor.tool.Logger;

public class MemoryInfo {
	public static String getMemoryInfo() {
		// Bytes are divided by 1024 twice, so a maxMemory of 268435456 becomes 256 before
		// rounding.
		String MaxHeap = FloatRounder.format((double) Runtime.getRuntime()
				.maxMemory() / 1024.0 / 1024.0, 4, 4);
		MaxHeap += "MB";

		String TotalHeap = FloatRounder.format((double) Runtime.getRuntime()
				.totalMemory() / 1024.0 / 1024.0, 4, 4);
		TotalHeap += "MB";
		String FreeHeap = FloatRounder.format((double) Runtime.getRuntime()
				.freeMemory() / 1024.0 / 1024.0, 4, 4);
		FreeHeap += "MB";
		return "HeapMemory max:" + MaxHeap + " total:" + TotalHeap + " free:"
				+ FreeHeap;
	}

	public static void logMemoryInfo(String pfx) {
		if (Logger.debug) {
			// A null prefix logs the bare memory string instead of prefixing it with null.
			if (pfx != null) {
				Logger.logInfo("SystemRuntimeInfo", pfx
						+ " "
						+ getMemoryInfo());
			} else {
				Logger.logInfo("SystemRuntimeInfo",
						getMemoryInfo());
			}
		}
	}
}
