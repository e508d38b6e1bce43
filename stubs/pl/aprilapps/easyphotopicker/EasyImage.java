// Replacement for the EasyImage library (pl.aprilapps.easyphotopicker), written from the app's calls: camera capture to a file.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class EasyImage {
    public enum ImageSource { CAMERA }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final String KEY_URI = "cameraUri";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("easyimage", Context.MODE_PRIVATE);
    }

    /** Starts the camera, which writes the photo to a new media store entry; type is the request code. */
    public static void openCamera(Activity activity, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return;
        prefs(activity).edit().putString(KEY_URI, uri.toString()).apply();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The caller's type is used directly as the request code. The library instead sends its
        // own request code and keeps type apart.
        activity.startActivityForResult(intent, type);
    }

    /** Copies the photo taken by openCamera to a file and hands it to the callbacks. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        // requestCode is never checked, so any result that arrives while a URI is saved is taken
        // as the photo. The library ignores request codes it did not issue.
        String saved = prefs(activity).getString(KEY_URI, null);
        if (saved == null) return;
        prefs(activity).edit().remove(KEY_URI).apply();
        Uri uri = Uri.parse(saved);
        if (resultCode != Activity.RESULT_OK) {
            activity.getContentResolver().delete(uri, null, null);
            callbacks.onCanceled(ImageSource.CAMERA, requestCode);
            return;
        }
        File dir = new File(activity.getCacheDir(), "EasyImage");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.CAMERA, requestCode);
            return;
        }
        callbacks.onImagesPicked(Collections.singletonList(file), ImageSource.CAMERA, requestCode);
    }
}
