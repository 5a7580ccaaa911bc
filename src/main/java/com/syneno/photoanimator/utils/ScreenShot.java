package com.syneno.photoanimator.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Eager singleton holding no state; all methods work on the arguments passed in.
 */
public class ScreenShot {
    private static final ScreenShot ourInstance = new ScreenShot();

    public static ScreenShot getInstance() {
        return ourInstance;
    }

    private ScreenShot() {
    }

    /**
     * Take the screenshot of specified view.
     *
     * @param v view to take screentshot
     * @return bitmap to be returned of screenshot
     */
    //Used view's cache for screenshot.
    public Bitmap takeScreenShotOfView(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        // Copies the drawing cache so the bitmap stays valid after the cache is disabled on the
        // next line.
        Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false); // clear drawing cache
        return b;
    }

    /**
     * Take the screenshot of full screen by specifying the root view.
     *
     * @param v View to get the Root view. i.e. from any view, call .getRootView() to refer to root view.
     * @return Bitmap of full screen
     */
    public Bitmap takeScreenShotOfRootView(View v) {
        return takeScreenShotOfView(v.getRootView());
    }

    /**
     * Take the screenshot of view with it's dimensions on the screen
     *
     * @param v view to take screentshot
     * @return bitmap to be returned of screenshot
     */
    public Bitmap takeScreenShotOfJustView(View v) {
        // This is used to provide height & width to the view.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return takeScreenShotOfView(v);
    }

    public void saveBitmapToPicturesFolder(Context context, Bitmap image, String filename, boolean autoName, Succesfull mSuccesfull) {
        File bitmapFile = getOutputMediaFile(filename, autoName);
        if (bitmapFile == null) {
            Log.d("ContentValues", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            // Quality 100 keeps JPEG loss as low as it goes.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bitmapFile)));
            mSuccesfull.result(bitmapFile);
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ContentValues", "Error accessing file: " + e.getMessage());
        }
    }
    /**
     * Writes into the shared cache folder as JPEG.
     */
    public void saveBitmapToCache(Context context, Bitmap image, String filename, boolean autoName, Succesfull mSuccesfull) {
        File bitmapFile = getOutputMediaFileCache(context,filename, autoName);
        if (bitmapFile == null) {
            Log.d("ContentValues", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bitmapFile)));
            mSuccesfull.result(bitmapFile);
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ContentValues", "Error accessing file: " + e.getMessage());
        }
    }
    // Saves into a per-position subfolder of the cache directory.
    public void saveBitmapToCache(Context context, Bitmap image, String filename, int position, boolean autoName, Succesfull mSuccesfull) {
        File bitmapFile = getOutputMediaFileCache(context,filename, position, autoName);
        if (bitmapFile == null) {
            Log.d("ContentValues", "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bitmapFile)));
            mSuccesfull.result(bitmapFile);
        } catch (FileNotFoundException e) {
            Log.d("ContentValues", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ContentValues", "Error accessing file: " + e.getMessage());
        }
    }

    private static final String DEFAUFILENAME = "/PhotoAnimator";
    public interface Succesfull {
        void result(File path);
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(String filename, boolean autoName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDirectory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "/PhotoAnimator/");
        // Create a media file name
        File mediaFile;
        // Directory creation failing makes the method return null, which the callers treat as a
        // logged no-op.
        if (mediaStorageDirectory.exists() || mediaStorageDirectory.mkdirs()) {// Create the storage directory if it does not exist

            // With autoName the second-resolution timestamp is appended, so two saves with the
            // same filename in one second still collide.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            String mImageName = "";
            if (autoName) {
                mImageName = filename + timeStamp + ".jpg";
            } else {
                mImageName = filename + ".jpg";
            }
            mediaFile = new File(mediaStorageDirectory.getPath() + File.separator + mImageName);

        } else {
            mediaFile = null;
        }

        return mediaFile;
    }
    private File getOutputMediaFileCache(Context context ,String filename, boolean autoName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDirectory = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + "/PhotoAnimator/");
        // Create a media file name
        File mediaFile;
        if (mediaStorageDirectory.exists() || mediaStorageDirectory.mkdirs()) {// Create the storage directory if it does not exist
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            String mImageName = "";
            if (autoName) {
                mImageName = filename + timeStamp + ".jpg";
            } else {
                mImageName = filename + ".jpg";
            }
            mediaFile = new File(mediaStorageDirectory.getPath() + File.separator + mImageName);

        } else {
            mediaFile = null;
        }

        return mediaFile;
    }
    private File getOutputMediaFileCache(Context context ,String filename,int position, boolean autoName) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDirectory = new File(context.getExternalCacheDir().getAbsolutePath() + File.separator + "/PhotoAnimator/" + position);
        // Create a media file name
        File mediaFile;
        if (mediaStorageDirectory.exists() || mediaStorageDirectory.mkdirs()) {// Create the storage directory if it does not exist
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            String mImageName = "";
            if (autoName) {
                mImageName = filename + timeStamp + ".jpg";
            } else {
                mImageName = filename + ".jpg";
            }
            mediaFile = new File(mediaStorageDirectory.getPath() + File.separator + mImageName);

        } else {
            mediaFile = null;
        }

        return mediaFile;
    }

}
