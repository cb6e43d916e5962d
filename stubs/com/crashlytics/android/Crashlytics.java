// Stand-in for com.crashlytics.android.Crashlytics: the SDK is not served to this build.
// A plain kit for Fabric.with(); it sends no reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics extends Fabric.Kit {
}
