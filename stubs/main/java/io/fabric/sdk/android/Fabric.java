// Stand-in for the Fabric SDK (crash reports), which is not served: it starts no kit and sends
// nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * Ignores both arguments and returns nothing, while the library's with starts the given kits
	 * and returns the Fabric instance.
	 */
	public static void with(Context context, Object... kits) {
	}
}
