/*
 * Drives CreatVideoActivity under Robolectric from a picked picture through cropping, effect
 * playback, frame caching and saving, and checks pixels of the frames it produces. Most tests
 * start the screen through TestSupport, which writes the 300x200 picture, runs the cropper and
 * waits for bmOriginal. A tap on an effect thumbnail is observed as a new AnimationDrawable
 * background on imgAnimation. Frame colours are compared with screen, the same per-channel blend
 * GPUImageScreenBlendFilter computes. The saving tests give FFmpeg a real binary or none, then
 * look for the result in the PhotoAnimator folder on external storage.
 */
package com.syneno.photoanimator.ui;

import static com.syneno.photoanimator.TestSupport.MIDDLE;
import static com.syneno.photoanimator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.syneno.photoanimator.R;
import com.syneno.photoanimator.TestSupport;
import com.syneno.photoanimator.model.CustomBitmap;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CreatVideoActivityTest {

    /**
     * Effect 1's placeholder frames: a light rectangle on black, 10 of 64 pixels lower each of 6 frames.
     */
    private static final int SHAPE = Color.rgb(255, 241, 118);

    /**
     * Clicks the thumbnail at position effect and waits until imgAnimation's background is a
     * different object, the test's sign that the effect is set; it then asserts the new
     * AnimationDrawable is running and unpacks its frames, so every frame must be a BitmapDrawable
     * or the cast throws.
     */
    private static ArrayList<Bitmap> tapEffectAndWait(CreatVideoActivity activity, int effect) throws Exception {
        Drawable before = activity.findViewById(R.id.imgAnimation).getBackground();
        ((RecyclerView) activity.findViewById(R.id.rcvThumbEffect)).getChildAt(effect).performClick();
        waitFor(() -> activity.findViewById(R.id.imgAnimation).getBackground() != before);
        AnimationDrawable animation = (AnimationDrawable) activity.findViewById(R.id.imgAnimation).getBackground();
        assertTrue(animation.isRunning());
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            frames.add(((BitmapDrawable) animation.getFrame(i)).getBitmap());
        }
        return frames;
    }

    /**
     * The folder the saving tests expect the mp4 in, the same one MainActivityTest fills before
     * listing.
     */
    private static File savedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "PhotoAnimator");
    }

    /**
     * Per-effect frame cache, a numbered subfolder of the folder DeleteCacheTask removes; the
     * tests read its frames as 0.jpg, 1.jpg and so on.
     */
    private static File cacheFolder(int effect) {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "PhotoAnimator/" + effect);
    }

    /**
     * The first row, down the middle column, where the light shape starts.
     */
    private static int shapeTop(Bitmap frame) {
        // Scans x = 320, the middle of a 640-pixel frame; red above 150 tells the shape, whose
        // blended red is 255, from the background, which is MIDDLE over black with red 40. Gives
        // -1 if no row qualifies.
        for (int y = 0; y < frame.getHeight(); y++) {
            if (Color.red(frame.getPixel(320, y)) > 150) {
                return y;
            }
        }
        return -1;
    }

    /**
     * The screen blend, per channel 1 - (1 - photo) x (1 - overlay).
     */
    private static int screen(int photo, int overlay) {
        // Alpha is fixed opaque and only the three colour bytes are blended with integer division;
        // for MIDDLE's red 40 over the shape's 255 that is 255 - 215 x 0 / 255 = 255, and over
        // black 255 - 215 x 255 / 255 = 40.
        int blended = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            blended |= (255 - (255 - (photo >> shift & 0xFF)) * (255 - (overlay >> shift & 0xFF)) / 255) << shift;
        }
        return blended;
    }

    /**
     * Red, green and blue are compared separately, each within 3, and alpha is ignored, so small
     * rounding differences still pass.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 3);
        }
    }

    /**
     * A 1:1 crop of the 300x200 picture is 200x200, cutting 50 pixels from each side; columns 2
     * and 197 map back to 52 and 247, so both must be MIDDLE and neither band may remain.
     */
    @Test
    public void cropperReturnsTheCentreSquare() throws Exception {
        CreatVideoActivity activity = TestSupport.startCreate(TestSupport.writePicture());
        Activity crop = TestSupport.runCropper(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri().getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertColor(MIDDLE, cropped.getPixel(2, 100));
        assertColor(MIDDLE, cropped.getPixel(197, 100));
    }

    /**
     * Covers both ways out without a picture: a cancelled result for the cropper intent, with no
     * cropper run, and a real cropper run on a file that doesn't exist, which answers with the
     * library's error code; each must finish the activity.
     */
    @Test
    public void cancelledOrFailedCropClosesTheScreen() throws Exception {
        CreatVideoActivity cancelled = TestSupport.startCreate(TestSupport.writePicture());
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        CreatVideoActivity failed = TestSupport.startCreate(new File("/missing/picture.png"));
        Activity crop = TestSupport.runCropper(failed);
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop).getResultCode());
        TestSupport.returnCrop(failed, crop);
        assertTrue(failed.isFinishing());
    }

    @Test
    public void effectBlendsEveryAssetPlaysAndCachesThem() throws Exception {
        // A stale frame planted in effect 2's cache before the screen starts; the test expects it
        // gone once the cropped picture is loaded.
        File stale = new File(cacheFolder(2), "0.jpg");
        stale.getParentFile().mkdirs();
        stale.createNewFile();
        CreatVideoActivity activity = TestSupport.startCropped();
        assertFalse(stale.exists());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgAnimation)).getDrawable());
        ArrayList<Bitmap> frames = tapEffectAndWait(activity, 1);
        assertEquals(6, frames.size());
        RecyclerView thumbs = activity.findViewById(R.id.rcvThumbEffect);
        assertEquals(3, thumbs.getChildCount());
        // The last thumbnail gets its rounded image later, so the test polls for it before
        // checking which thumbnail is marked as selected.
        waitFor(() -> ((ImageView) thumbs.getChildAt(2).findViewById(R.id.imgThumb)).getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(View.VISIBLE, thumbs.getChildAt(1).findViewById(R.id.imgSelected).getVisibility());
        assertEquals(View.GONE, thumbs.getChildAt(0).findViewById(R.id.imgSelected).getVisibility());
        for (int i = 0; i < 6; i++) {
            assertEquals(640, frames.get(i).getWidth());
            // The 64-pixel overlay is stretched to 640, so its 10-pixel step becomes 100 rows: row
            // 80 + 100i lies in frame i's shape, while (50, 20) stays in black, where screen with
            // black leaves MIDDLE unchanged.
            assertColor(screen(MIDDLE, SHAPE), frames.get(i).getPixel(320, 80 + 100 * i));
            assertColor(screen(MIDDLE, Color.BLACK), frames.get(i).getPixel(50, 20));
            // The shape's top moves from about 60 to 560 over the six frames; the tolerance of 5
            // allows for edges softened by filtered scaling.
            assertEquals(60 + 100 * i, shapeTop(frames.get(i)), 5);
        }
        HashMap<String, CustomBitmap> built = ReflectionHelpers.getField(activity, "hashMapAnimation");
        // Frames are written to the cache after playback has started, so isSave of effect "1" is
        // polled before the files are decoded.
        waitFor(() -> built.get("1").isSave());
        for (int i = 0; i < 6; i++) {
            assertEquals(60 + 100 * i, shapeTop(BitmapFactory.decodeFile(new File(cacheFolder(1), i + ".jpg").getPath())), 5);
        }
    }

    /**
     * After switching to effect 0 and back, effect 1 must replay six frames with each shape top
     * still at 60 + 100i, which checks their order and not only their number.
     */
    @Test
    public void effectTappedAgainPlaysFromCacheInBuiltOrder() throws Exception {
        CreatVideoActivity activity = TestSupport.startCropped();
        tapEffectAndWait(activity, 1);
        tapEffectAndWait(activity, 0);
        ArrayList<Bitmap> replayed = tapEffectAndWait(activity, 1);
        assertEquals(6, replayed.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(60 + 100 * i, shapeTop(replayed.get(i)), 5);
        }
    }

    /**
     * Interleaved taps must leave the last-tapped effect on screen; four frames rules out effect
     * 1's six, so its later-finishing build did not replace what was tapped after it.
     */
    @Test
    public void quickTapsEndOnTheLastEffectAlone() throws Exception {
        CreatVideoActivity activity = TestSupport.startCropped();
        RecyclerView thumbs = activity.findViewById(R.id.rcvThumbEffect);
        HashMap<String, CustomBitmap> built = ReflectionHelpers.getField(activity, "hashMapAnimation");
        // 0 is tapped before 1 is built, so both builds finish afterwards.
        thumbs.getChildAt(1).performClick();
        thumbs.getChildAt(0).performClick();
        waitFor(() -> built.containsKey("0"));
        assertEquals(4, ((AnimationDrawable) activity.findViewById(R.id.imgAnimation).getBackground()).getNumberOfFrames());
        // 0 is revisited before its frames are cached, and 2, never built, is tapped before that wait polls.
        thumbs.getChildAt(1).performClick();
        thumbs.getChildAt(0).performClick();
        thumbs.getChildAt(2).performClick();
        // Advances the main looper 250 ms so the work the taps posted runs before the loading
        // dialog field is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Dialog dialog = ReflectionHelpers.getField(activity, "dialog");
        // Done only when effect 2 is built, its frames are cached and the loading dialog has
        // closed.
        waitFor(() -> built.containsKey("2") && built.get("2").isSave() && !dialog.isShowing());
        assertEquals(4, ((AnimationDrawable) activity.findViewById(R.id.imgAnimation).getBackground()).getNumberOfFrames());
    }

    /**
     * The back arrow and the system back key both ask first; Cancel keeps the screen, OK finishes
     * it. A picture that doesn't exist is enough because only the back handling is exercised.
     */
    @Test
    public void backAsksBeforeClosing() {
        CreatVideoActivity activity = TestSupport.startCreate(new File("unused.png"));
        activity.findViewById(R.id.imgBack).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Saves effect 1 through a real ffmpeg, then checks the file's name, size and length, and that
     * MainActivity lists it first.
     */
    @Test
    public void saveEncodesTheCachedFramesIntoAListedVideo() throws Exception {
        // FFmpeg keeps the first Context it is given; it runs <filesDir>/ffmpeg, which on a phone
        // is the library's binary and here is Debian's ffmpeg.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        File binary = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ffmpeg");
        Files.createSymbolicLink(binary.toPath(), Paths.get("/usr/bin/ffmpeg"));
        CreatVideoActivity activity = TestSupport.startCropped();
        ((RecyclerView) activity.findViewById(R.id.rcvThumbEffect)).getChildAt(1).performClick();
        activity.findViewById(R.id.imgSave).performClick();
        // The success toast is the only completion signal, and waitFor's 60-second limit bounds
        // the encoding.
        waitFor(() -> "Successfully saved".equals(ShadowToast.getTextOfLatestToast()));

        File[] videos = savedFolder().listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("VID_\\d+\\.mp4"));
        // With csv=p=0, ffprobe prints width,height from the stream entry and then the duration
        // from the format entry, so splitting on whitespace yields them in that order.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "stream=width,height:format=duration", "-of", "csv=p=0", videos[0].getPath()).start();
        String[] info = new String(probe.getInputStream().readAllBytes()).trim().split("\\s+");
        assertEquals("640,640", info[0]);
        // Six frames lasting 3.0 seconds works out to half a second per frame, within 0.1.
        assertEquals(3.0, Double.parseDouble(info[1]), 0.1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View row = ((RecyclerView) main.findViewById(R.id.rcvVideo)).getChildAt(0);
        assertEquals(videos[0].getName(), ((TextView) row.findViewById(R.id.tvName)).getText().toString());
    }

    /**
     * With FFmpeg's instance reset and no binary linked, saving must fail: an error toast, a
     * closed loading dialog and nothing in the saved folder.
     */
    @Test
    public void failedEncodingIsReportedAndNothingSaved() throws Exception {
        // No ffmpeg is at <filesDir>/ffmpeg this time, so encoding fails.
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
        CreatVideoActivity activity = TestSupport.startCropped();
        ((RecyclerView) activity.findViewById(R.id.rcvThumbEffect)).getChildAt(1).performClick();
        activity.findViewById(R.id.imgSave).performClick();
        // Waits for any toast and then checks its text, so a different message fails the test at
        // once instead of timing out.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the video", ShadowToast.getTextOfLatestToast());
        assertFalse(((Dialog) ReflectionHelpers.getField(activity, "dialog")).isShowing());
        // listFiles would be null here if the folder were absent, so this also expects the folder
        // to exist, only empty.
        assertEquals(0, savedFolder().listFiles().length);
    }

    /**
     * Saving before any effect is chosen only shows the mess_saving toast and must not even create
     * the saved folder.
     */
    @Test
    public void saveWithNoEffectOnlyAsksForOne() throws Exception {
        CreatVideoActivity activity = TestSupport.startCropped();
        activity.findViewById(R.id.imgSave).performClick();
        assertEquals(activity.getString(R.string.mess_saving), ShadowToast.getTextOfLatestToast());
        assertFalse(savedFolder().exists());
    }
}
