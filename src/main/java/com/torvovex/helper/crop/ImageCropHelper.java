/*
 * Builds and launches the intents for picking an image from the album, taking a photo into a cache
 * file and cropping a source Uri square. Results come back to the calling activity's
 * onActivityResult under the class's request codes. A crop is set up in the constructor,
 * optionally given an output Uri with setOutput, finished with build and launched with start;
 * setOutput and build return this so the calls can chain. getError reads a Throwable back out of a
 * result intent.
 */
package com.torvovex.helper.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Picks a photo from the camera or the album and crops it square with the system crop screen.
 * Request codes: 9162 album, 9163 camera, 6709 crop; a crop that fails returns 404 with the error.
 */
public class ImageCropHelper {
    public static final int REQUEST_PICK = 9162;
    public static final int REQUEST_CAMERA = 9163;
    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;
    private static final String EXTRA_ERROR = "error";

    private final Intent cropIntent;

    public ImageCropHelper(Uri source) {
        // Launching this action throws ActivityNotFoundException if no installed app handles it.
        cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(source, "image/*");
        cropIntent.putExtra("crop", "true");
        // An aspect ratio of 1 to 1 makes the crop frame square.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // Without these grants, the crop app could not read a content Uri source or write to the
        // output Uri.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public ImageCropHelper setOutput(Uri output) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return this;
    }

    public ImageCropHelper build() {
        // return-data false asks the crop app to write to EXTRA_OUTPUT instead of returning a
        // bitmap, so setOutput should be called before start.
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("outputFormat", "PNG");
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    /** Where the camera writes its photo: a content Uri of the manifest's FileProvider. */
    public static Uri photoUri(Context context) {
        // The file name is fixed, so each photo overwrites the last. The authority must match a
        // FileProvider declared as package name plus .fileprovider, or getUriForFile throws
        // IllegalArgumentException.
        File file = new File(context.getCacheDir(), "yq_temp_image.png");
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void takePhoto(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri(activity));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void pickFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }

    public static Throwable getError(Intent result) {
        // Returns null when the result has no error extra.
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
