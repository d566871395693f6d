// Stands in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo:android-image-cropper, not served): with
// no crop screen, it crops the centre of the image to the requested aspect ratio and size, and returns it as a JPEG file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        try {
            Bitmap bitmap;
            try (InputStream stream = getContentResolver().openInputStream(in.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap == null) throw new IOException("Not an image");
            int[] aspect = in.getIntArrayExtra(CropImage.EXTRA_ASPECT);
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            if (aspect != null && aspect[0] > 0 && aspect[1] > 0) {
                if ((long) w * aspect[1] > (long) h * aspect[0]) w = h * aspect[0] / aspect[1];
                else h = w * aspect[1] / aspect[0];
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
            int[] size = in.getIntArrayExtra(CropImage.EXTRA_SIZE);
            if (size != null) cropped = Bitmap.createScaledBitmap(cropped, size[0], size[1], true);
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(out), null)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e)));
        }
        finish();
    }
}
