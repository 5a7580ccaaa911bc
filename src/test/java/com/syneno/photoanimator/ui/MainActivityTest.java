/*
 * Tests MainActivity's list of saved videos under Robolectric, built from files written before
 * each test into the PhotoAnimator folder on external storage. writeVideos creates two mp4 files
 * and a text file with set modification times, so ordering, filtering and the trailing ad row can
 * be checked. row, chooseFromMenu and play reach into the RecyclerView's child views to act as a
 * user would. Playback goes through ShadowMediaPlayer, with players collected in creation order,
 * while sharing, deleting, the rating dialog and the policy link are checked through the intents
 * and dialogs they produce.
 */
package com.syneno.photoanimator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syneno.photoanimator.R;
import com.syneno.photoanimator.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File folder, older, newer;

    @Before
    public void writeVideos() throws Exception {
        folder = new File(Environment.getExternalStorageDirectory() + "/PhotoAnimator");
        // The folder must exist before the files are written, or opening their streams fails.
        folder.mkdirs();
        // Times are in milliseconds; newer is 1000 seconds after older, so it must be listed
        // first.
        older = write("VID_1000.mp4", 1000000L);
        newer = write("VID_2000.mp4", 2000000L);
        // The newest file of all, but not an mp4, so the list must leave it out.
        write("notes.txt", 3000000L);
    }

    private File write(String name, long modified) throws Exception {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        // Set after writing, since the write itself would update the modification time.
        file.setLastModified(modified);
        return file;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getChildAt counts attached child views, which match adapter positions only while the list
     * shows from its top.
     */
    private View row(Activity activity, int index) {
        return ((RecyclerView) activity.findViewById(R.id.rcvVideo)).getChildAt(index);
    }

    /**
     * Opens the row's overflow menu and calls its click listener directly with the chosen item
     * rather than clicking a menu view.
     */
    private void chooseFromMenu(Activity activity, int row, int itemId) {
        row(activity, row).findViewById(R.id.imgMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /**
     * Two video rows plus one ad row: the ad row hides rclItemLayout and shows its own adView,
     * while the screen's empty text and banner stay hidden.
     */
    @Test
    public void listsSavedVideosNewestFirstWithAdRow() {
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.rcvVideo);
        assertEquals(3, list.getChildCount());
        assertEquals("VID_2000.mp4", ((TextView) row(activity, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("VID_1000.mp4", ((TextView) row(activity, 1).findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.rclItemLayout).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 2).findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvThongbao).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void emptyFolderShowsEmptyTextAndBanner() {
        // Only notes.txt remains, which the list ignores, so the single child is the ad row and
        // the empty text and banner both show.
        older.delete();
        newer.delete();
        MainActivity activity = start();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rcvVideo)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvThongbao).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    /**
     * The picked Uri reaches CreatVideoActivity as the string extra uri_send, the same extra
     * TestSupport.startCreate sets.
     */
    @Test
    public void pickedPhotoOpensCreateScreen() {
        MainActivity activity = start();
        activity.findViewById(R.id.fabCreateVideo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///photo.jpg")));
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatVideoActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("file:///photo.jpg", create.getStringExtra("uri_send"));
    }

    /**
     * Plays the row and hands its TextureView a surface, as the system does once it shows.
     */
    private TextureView play(Activity activity, int index) {
        // Both views are looked up after the click, which switches the row to its TextureView.
        row(activity, index).findViewById(R.id.imgPlay).performClick();
        TextureView view = row(activity, index).findViewById(R.id.textureView);
        // The listener receives a new SurfaceTexture with texture name 0 and a 100x100 size,
        // standing in for the system's callback.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        return view;
    }

    @Test
    public void playSwapsRowToVideoUntilScroll() {
        ArrayList<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the activity creates is recorded, so players.get(n) is the one created
        // nth.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (File video : new File[]{older, newer}) {
            // Registers each file with a 1000 ms duration and no preparation delay, so
            // ShadowMediaPlayer accepts it as a data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        MainActivity activity = start();
        play(activity, 0);
        play(activity, 1);
        // Playing row 1 ends row 0's player and returns row 0 to its thumbnail.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.textureView).getVisibility());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.imgThumb).getVisibility());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.textureView).getVisibility());
        // Any scroll, here 10 pixels, ends playback and brings back the thumbnail.
        activity.findViewById(R.id.rcvVideo).scrollBy(0, 10);
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.textureView).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.imgThumb).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

        // Leaving the list takes the surface away.
        play(activity, 0).getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // The third player is the one created for row 0's replay; destroying its surface must end
        // it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
    }

    @Test
    public void shareSendsTheVideoFile() {
        MainActivity activity = start();
        chooseFromMenu(activity, 1, R.id.action_share);
        // The started intent is the chooser, and the ACTION_SEND it wraps is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // Row 1 is the older file, since newer files are listed first.
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesFileAndRow() {
        MainActivity activity = start();
        chooseFromMenu(activity, 0, R.id.action_delete);
        // Row 0 is the newer file; only it is removed, leaving one video row plus the ad row.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcvVideo)).getChildCount());
        assertEquals("VID_1000.mp4", ((TextView) row(activity, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        MainActivity activity = start();
        // The first back shows the rating dialog instead of closing the screen.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        TestSupport.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(5);
        // Rating 5 and then the dialog's first Button must open the app's store page and finish
        // the screen.
        TestSupport.find(dialog.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.syneno.photoanimator", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // A second MainActivity closes on back without a new dialog, so the rating is remembered
        // across activities and the latest dialog is still the first one.
        MainActivity again = start();
        again.onBackPressed();
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }

    @Test
    public void policyOpensItsAddress() {
        MainActivity activity = start();
        // The policy text must start an ACTION_VIEW intent for the policy address.
        activity.findViewById(R.id.tvPolicy).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy-policy.example/", view.getDataString());
    }
}
