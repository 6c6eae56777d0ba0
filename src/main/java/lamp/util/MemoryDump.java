/*
 * Logs at INFO level the heap in use, the heap currently allocated and the most the JVM may
 * allocate.
 */
package lamp.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the memory that the JVM uses.
 */
public class MemoryDump {

	public static void dump() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		// Shifting right by 20 turns bytes into whole megabytes, rounded down.
		Logger.getLogger(MemoryDump.class.getName()).log(Level.INFO, "Memory used: {0} MB of {1} MB allocated, {2} MB at most",
				new Object[]{used >> 20, runtime.totalMemory() >> 20, runtime.maxMemory() >> 20});
	}
}
