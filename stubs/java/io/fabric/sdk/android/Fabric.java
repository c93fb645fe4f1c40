/*
 * Stand-in for Fabric, the crash-reporting service's starter: with() accepts the kits and starts
 * no service.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
