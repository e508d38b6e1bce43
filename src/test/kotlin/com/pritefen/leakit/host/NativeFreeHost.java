// Host settings for Fresco under Robolectric (named in robolectric.properties): no native libraries, no decoded pixels.
package com.pritefen.leakit.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import com.facebook.imagepipeline.core.ImagePipelineExperiments;
import com.facebook.soloader.SoLoader;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

public class NativeFreeHost {

    /** SoLoader starts with no library sources, as there is no native library dir. */
    @Implements(SoLoader.class)
    public static class NoSoSources {
        @Implementation
        protected static void init(Context context, int flags) {
            SoLoader.setInTestMode();
        }
    }

    /** Fresco keeps to its Java memory and transcoding code. */
    @Implements(ImagePipelineExperiments.class)
    public static class NoNativeCode {
        @Implementation
        protected boolean isNativeCodeDisabled() {
            return true;
        }
    }

    /** Decodes into the bitmap handed in as inBitmap, as Android does; Fresco checks that it gets that one back. */
    @Implements(BitmapFactory.class)
    public static class ReusingBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
            if (decoded == null || opts == null || opts.inBitmap == null) return decoded;
            opts.inBitmap.reconfigure(decoded.getWidth(), decoded.getHeight(), decoded.getConfig());
            return opts.inBitmap;
        }
    }
}
