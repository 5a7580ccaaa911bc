package com.syneno.photoanimator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.syneno.photoanimator.ui.CreatVideoActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Shared steps of the screen tests.
 */
public final class TestSupport {
    /**
     * The middle of the test picture, which the 1:1 crop keeps.
     */
    public static final int MIDDLE = Color.rgb(40, 160, 60);

    /**
     * Runs the main looper, with short real sleeps for the background threads, until it holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The cap is one minute. A build that never finishes fails with an AssertionError instead
        // of hanging.
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked first, so one that already holds returns without idling.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The real sleep gives background threads time. idleFor then moves the paused main
            // looper on by 50 ms, running what they posted and any delayed messages now due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * A 300x200 PNG: red left 50 pixels, blue right 50, MIDDLE between.
     */
    public static File writePicture() throws Exception {
        // The 1:1 crop keeps the 200x200 centre, cutting (300 - 200) / 2 = 50 columns from each
        // side, which is exactly the red and blue bands.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(MIDDLE);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 50; x++) {
                bitmap.setPixel(x, y, Color.RED);
                bitmap.setPixel(299 - x, y, Color.BLUE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Starts CreatVideoActivity as the main screen does, on the picture.
     */
    public static CreatVideoActivity startCreate(File picture) {
        // "uri_send" carries the Uri as a string, the form the main screen sends.
        Intent intent = new Intent().putExtra("uri_send", Uri.fromFile(picture).toString());
        return Robolectric.buildActivity(CreatVideoActivity.class, intent).setup().get();
    }

    /**
     * Runs the cropper that the activity started and returns it, finished, with its result.
     */
    public static Activity runCropper(Activity activity) {
        // The intent is peeked, not taken, so returnCrop can still take the same one.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // Only create() runs; the tests read the cropper's result code and intent straight after.
        return Robolectric.buildActivity(CropImageActivity.class, started.intent).create().get();
    }

    /**
     * Hands the cropper's result back to the activity, as the system does.
     */
    public static void returnCrop(Activity activity, Activity crop) {
        // This takes the intent that runCropper peeked, so it must follow that call.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * CreatVideoActivity with its picture cropped and loaded, ready for an effect.
     */
    public static CreatVideoActivity startCropped() throws Exception {
        final CreatVideoActivity activity = startCreate(writePicture());
        returnCrop(activity, runCropper(activity));
        // bmOriginal is read by reflection; it is set once the cropped picture is loaded.
        waitFor(() -> ReflectionHelpers.getField(activity, "bmOriginal") != null);
        return activity;
    }

    /**
     * The first view of the given type under root, depth first.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        // root itself counts. null means no view of that type was found.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
