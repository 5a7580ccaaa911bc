package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the image cropper's activity: crops the centre of the source picture to the asked
 * aspect ratio, writes it as a JPEG into the cache folder and returns its Uri; a picture that can't
 * be read returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            Bitmap source = BitmapFactory.decodeStream(in);
            int width = source.getWidth(), height = source.getHeight();
            int cropWidth = Math.min(width, height * aspectX / aspectY);
            int cropHeight = cropWidth * aspectY / aspectX;
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            // Unlike the library, this code comes back with no data and no error.
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        }
        finish();
    }
}
