// Stand-in for Crashlytics: records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * No members here, unlike Crashlytics, which offers logging calls.
 */
public final class Crashlytics extends Kit {
}
