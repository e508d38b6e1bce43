// Host settings (named in robolectric.properties): Fresco with no native libraries; the GpsStatus API that the
// platform keeps for apps targeting below Android 12.
package com.pritefen.leakit.host;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;
import com.facebook.imagepipeline.core.ImagePipelineExperiments;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

public class NativeFreeHost {

    /** SoLoader starts with no library sources, as there is no native library dir. */
    @Implements(SoLoader.class)
    public static class NoSoSources {
        @Implementation
        protected static void init(Context context, int flags) {
            // Replaces init entirely: the flags are ignored and no library directory is looked
            // for.
            SoLoader.setInTestMode();
        }
    }

    /** Fresco keeps to its Java memory and transcoding code. */
    @Implements(ImagePipelineExperiments.class)
    public static class NoNativeCode {
        @Implementation
        protected boolean isNativeCodeDisabled() {
            // Always true, so Fresco never picks native code paths that would need libraries that
            // are not loaded here.
            return true;
        }
    }

    /** The app targets SDK 28, for which the platform still accepts GpsStatus listeners. */
    @Implements(LocationManager.class)
    public static class LegacyGpsStatus extends ShadowLocationManager {
        /**
         * Used only from SDK 31 on. It reports the listener as added, but no GPS status event is
         * ever sent to it.
         */
        @Implementation(minSdk = 31)
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        /**
         * Nothing was kept when the listener was added, so there is nothing to remove.
         */
        @Implementation(minSdk = 31)
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }
}
