/*
 * Stand-in for the on-device IDE's log forwarder that the app was built with: the real one sent the
 * app's log to that IDE, which no registry serves. Here start does nothing.
 */
package unnamed;

import android.content.Context;

public class LogCatBroadcaster {
	public static void start(Context context) {
	}
}
