/*
 * Turns one picked image into a looping animated preview and saves it as a video. onCreate sends
 * the image to a square crop screen. When the crop returns, a cache-clearing task runs first, and
 * then the cropped image is shown and loaded as a 640 by 640 bitmap. Tapping an effect thumbnail
 * builds that effect's frames from the bitmap, plays them, and writes them to the cache in the
 * background, while hashMapAnimation records for each effect whether that write has finished.
 * Replaying an effect and saving a video both poll that flag every 200 ms, and saving passes the
 * FFmpeg instance to its task.
 */
package com.syneno.photoanimator.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.AdView;
import com.haitv.admob.AdmobController;
import com.syneno.photoanimator.R;
import com.syneno.photoanimator.adapter.EffectThumbAdapter;
import com.syneno.photoanimator.common.Common;
import com.syneno.photoanimator.model.CustomBitmap;
import com.syneno.photoanimator.utils.CreateImageGifTask;
import com.syneno.photoanimator.utils.DeleteCacheTask;
import com.syneno.photoanimator.utils.DialogUtils;
import com.syneno.photoanimator.utils.GetBitMapFromCacheTask;
import com.syneno.photoanimator.utils.MethodUtils;
import com.syneno.photoanimator.utils.SaveImageCacheTask;
import com.syneno.photoanimator.utils.SaveVideoTask;
import com.syneno.photoanimator.view.SquareImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.HashMap;

public class CreatVideoActivity extends AppCompatActivity {

    private ImageView imgBack, imgSave;
    private SquareImageView imgAnimation;
    private RecyclerView rcvThumbEffect;
    /**
     * Replaced by a fresh drawable on each playAnimation call, so after the first playback this is
     * the drawable currently attached as the preview background.
     */
    private AnimationDrawable animation;
    private ArrayList<String> thumbs;
    private CreateImageGifTask createImageGif;
    /**
     * Null until Glide delivers the cropped image; after that it is the scaled copy that every
     * effect build starts from.
     */
    private Bitmap bmOriginal;

    private Dialog dialog;
    private Handler handler;
    private FFmpeg fFmpeg;
    private EffectThumbAdapter effectThumbAdapter;
    private String uri;
    private Uri resultUri;

    private AdView adView;

    /**
     * Keyed by effect position as a string, e.g. "3". An entry whose isSave is false means the
     * frames are built and playing but the cache write is still running. True means they can be
     * read back from the cache, and a missing key means that effect has not finished building.
     */
    private HashMap<String, CustomBitmap> hashMapAnimation;

    private void findViews() {

        handler = new Handler();
        // Loading dialog shown by setOverSaved and saveVideo while they wait for cached frames.
        dialog = DialogUtils.dialogLoading(this);
        fFmpeg = FFmpeg.getInstance(this);
        hashMapAnimation = new HashMap<>();

        animation = new AnimationDrawable();
        // Asset names from effect/thumb; the adapter reports taps by position in this list, and
        // that position is the effect index given to every task below.
        thumbs = MethodUtils.getAllFileAssets(this, "effect/thumb");
        imgAnimation = (SquareImageView) findViewById(R.id.imgAnimation);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgSave = (ImageView) findViewById(R.id.imgSave);
        rcvThumbEffect = (RecyclerView) findViewById(R.id.rcvThumbEffect);
        effectThumbAdapter = new EffectThumbAdapter(this, onItemEffectThumbClickListener, thumbs);
        rcvThumbEffect.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rcvThumbEffect.setAdapter(effectThumbAdapter);

        imgBack.setOnClickListener(onClickListener);
        imgSave.setOnClickListener(onClickListener);

        //quangcao
        adView = (AdView) findViewById(R.id.adView);
        AdmobController.adBanner(adView, getResources().getString(R.string.app_id), this);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == imgBack) {
                onBackPressed();
            } else if (v == imgSave) {

                //quangcao
                AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), getBaseContext(), 2, 2);

                saveVideo();
            }
        }
    };

    /**
     * Stays -1 until the first effect tap; saveVideo treats -1 as no effect chosen yet.
     */
    private int effectSelected = -1;
    private EffectThumbAdapter.onItemEffectThumbClickListener onItemEffectThumbClickListener = new EffectThumbAdapter.onItemEffectThumbClickListener() {
        @Override
        public void onItemEffectClick(int position) {
            // Re-tapping the current effect does nothing, so its animation is neither restarted
            // nor rebuilt.
            if (position != effectSelected) {
                setOverlayEffect(position);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_video);
        findViews();
        uri = getIntent().getStringExtra(Common.URI_SEND);
        // A 1:1 crop matches the square preview and the square bitmap built later; the result
        // comes back through onActivityResult.
        CropImage.activity(Uri.parse(uri))
                .setAspectRatio(1, 1)
                .start(this);
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showDialogBackPressed(this, getString(R.string.do_you_want_to_exit), new DialogUtils.onClickDialogListener() {
            @Override
            public void onClickOk() {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                resultUri = result.getUri();
                // The cropped image is shown and loaded only after this task reports success, so
                // the cache is cleared before any frames for this image are written.
                DeleteCacheTask deleteCacheTask = new DeleteCacheTask(this, new DeleteCacheTask.onDeleteCacheTaskListener() {
                    @Override
                    public void onSuccess() {
                        imgAnimation.setImageURI(resultUri);
                        Glide.with(CreatVideoActivity.this).load(resultUri).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                bmOriginal = resource;
                                // Scaled without filtering to 640 by 640, the size each effect
                                // build receives.
                                bmOriginal = Bitmap.createScaledBitmap(bmOriginal, 640, 640, false);
                            }
                        });
                    }
                });
                deleteCacheTask.execute();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE || resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    private void setOverlayEffect(int position) {
        effectSelected = position;
        // A running animation stops at once; playAnimation puts each frame set in a new drawable.
        if (animation.isRunning()) {
            animation.stop();
        }
        // An empty map holds no key, so this outer else builds the frames exactly as the inner
        // else does.
        if (!hashMapAnimation.isEmpty()) {
            // An effect built before, even one whose cache write is still running, is replayed
            // through setOverSaved instead of being rebuilt.
            if (hashMapAnimation.containsKey("" + position)) {
                setOverSaved(position);
            } else {
                createImageGif = new CreateImageGifTask(this, position, bmOriginal, new CreateImageGifTask.onCreateImageGifListener() {
                    @Override
                    public void onFinish(ArrayList<Bitmap> listBm, int position) {
                        playAnimation(listBm);
                        // Marked unsaved at once so a repeat tap goes to setOverSaved and waits;
                        // the cache task's callback then marks it saved.
                        hashMapAnimation.put("" + position, new CustomBitmap(false));
                        SaveImageCacheTask saveImageCacheTask = new SaveImageCacheTask(CreatVideoActivity.this, position, listBm, new SaveImageCacheTask.onSaveImageCacheListener() {
                            @Override
                            public void onSaveImageCacheSuccess(ArrayList<Bitmap> listBM, int position) {
                                hashMapAnimation.put("" + position, new CustomBitmap(true));
                            }
                        });
                        // The thread pool executor lets the cache write run beside other
                        // AsyncTasks instead of queuing behind them on the default serial
                        // executor.
                        saveImageCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                createImageGif.execute();
            }
        } else {
            createImageGif = new CreateImageGifTask(this, position, bmOriginal, new CreateImageGifTask.onCreateImageGifListener() {
                @Override
                public void onFinish(ArrayList<Bitmap> listBm, int position) {
                    playAnimation(listBm);
                    hashMapAnimation.put("" + position, new CustomBitmap(false));
                    SaveImageCacheTask saveImageCacheTask = new SaveImageCacheTask(CreatVideoActivity.this, position, listBm, new SaveImageCacheTask.onSaveImageCacheListener() {
                        @Override
                        public void onSaveImageCacheSuccess(ArrayList<Bitmap> listBM, int position) {
                            hashMapAnimation.put("" + position, new CustomBitmap(true));
                        }
                    });
                    saveImageCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            createImageGif.execute();
        }
    }

    /**
     * A separate handler, so removing this poll never cancels a pending saveVideo retry on
     * handler, and the reverse.
     */
    private Handler overSavedHandler = new Handler();
    private Runnable overSavedRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads effectSelected when it fires, so polling follows the latest selection rather
            // than the position first passed.
            setOverSaved(effectSelected);
        }
    };

    // Polls until the frames of the effect are cached, then plays them from the cache
    private void setOverSaved(int position) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        CustomBitmap customBitmap = hashMapAnimation.get("" + position);
        // Null means a newer selection is still being built, so polling goes on, as in saveVideo.
        // Polling every 200 ms stops once the frames are saved.
        if (customBitmap != null && customBitmap.isSave()) {
            // Cancels any queued poll before reading the frames back; the dialog shown above is
            // dismissed only when they arrive.
            overSavedHandler.removeCallbacks(overSavedRunnable);
            GetBitMapFromCacheTask getBitMapFromCacheTask = new GetBitMapFromCacheTask(this, position, new GetBitMapFromCacheTask.onGetBitMapCacheListener() {
                @Override
                public void onSuccess(ArrayList<Bitmap> list) {
                    playAnimation(list);
                    dialog.dismiss();
                }
            });
            getBitMapFromCacheTask.execute();
        } else {
            overSavedHandler.postDelayed(overSavedRunnable, 200);
        }
    }

    private void playAnimation(ArrayList<Bitmap> listBm) {
        // Frames are appended by addFrame, so a build that finishes late would otherwise add to the
        // frames of another.
        animation.stop();
        animation = new AnimationDrawable();
        for (int i = 0; i < listBm.size(); i++) {
            BitmapDrawable frame = new BitmapDrawable(getResources(), listBm.get(i));
            // 33 ms per frame gives about 30 frames per second; for example, 30 frames loop once
            // in 990 ms.
            animation.addFrame(frame, 33);
        }
        // Clears the cropped image set as the source, which would otherwise be drawn over the
        // animated background.
        imgAnimation.setImageBitmap(null);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            imgAnimation.setBackgroundDrawable(animation);
        } else {
            imgAnimation.setBackground(animation);
        }
        // Loops until the next playAnimation or setOverlayEffect stops it.
        animation.setOneShot(false);
        animation.start();
    }

    // Saves the video once the selected effect's frames are cached, otherwise retries later
    private void saveVideo() {
        if (effectSelected == -1) {
            // Tapping save with no effect chosen only shows this message; nothing is queued.
            Toast.makeText(this, R.string.mess_saving, Toast.LENGTH_SHORT).show();
        } else {
            CustomBitmap customBitmap = hashMapAnimation.get("" + effectSelected);
            // Uses the same flag as setOverSaved, so a save starts only once the chosen effect's
            // frames are in the cache.
            if (customBitmap != null && customBitmap.isSave()) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Drops any retry still queued, so one wait leads to a single save task.
                handler.removeCallbacks(runnable);
                isDangCho = false;
                SaveVideoTask saveVideoTask = new SaveVideoTask(CreatVideoActivity.this, effectSelected, new SaveVideoTask.onSaveListBitmapListener() {
                    @Override
                    public void onSuccess() {
                        dialog.dismiss();
                        Toast.makeText(CreatVideoActivity.this, "Successfully saved", Toast.LENGTH_SHORT).show();

                        //quangcao
                        AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.full_ads_unit_id), getBaseContext(), 2, 3);
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                        Toast.makeText(CreatVideoActivity.this, "Could not save the video", Toast.LENGTH_SHORT).show();
                    }
                }, fFmpeg);
                saveVideoTask.execute();
            } else {
                // isDangCho is set by the runnable before each retry, so the loading dialog is
                // shown only when a wait begins.
                if (!isDangCho) {
                    dialog.show();
                    handler.postDelayed(runnable, 200);
                } else {
                    handler.postDelayed(runnable, 200);
                }
            }
        }
    }

    private boolean isDangCho = false;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Set before saveVideo, so a retry that starts the save clears it for the next wait,
            // and later retries skip dialog.show().
            isDangCho = true;
            saveVideo();
        }
    };

}
