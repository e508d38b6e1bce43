// Stand-in for Facebook's share dialog: there is no Facebook app here; what is shown is kept in shared for a run or test to read.
package com.facebook.share.widget;

import android.app.Activity;
import com.facebook.share.model.SharePhotoContent;
import java.util.ArrayList;
import java.util.List;

public final class ShareDialog {
    public static final List<SharePhotoContent> shared = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        // Photo content only, unlike Facebook's ShareDialog.
        return contentType == SharePhotoContent.class;
    }

    public void show(SharePhotoContent content) {
        shared.add(content);
    }
}
