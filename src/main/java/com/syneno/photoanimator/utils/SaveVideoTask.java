/*
 * Encodes the cached frames of one position into a 3-second MP4 with FFmpeg, saved under external
 * storage plus Common.SAVE_FOLDER. The constructor fixes the output folder, and doInBackground
 * creates it, names the file and starts FFmpeg. The FFmpeg response handler later asks the media
 * scanner to index the file and reports to the listener. fileName is set in doInBackground and
 * read in that handler, so it must be set before the command starts.
 */
package com.syneno.photoanimator.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.syneno.photoanimator.common.Common;

import java.io.File;

public class SaveVideoTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private ProgressDialog progressDialog;

    public interface onSaveListBitmapListener{
        void onSuccess();

        void onFailure();
    }
    private onSaveListBitmapListener listener;
    private int position;
    private FFmpeg fFmpeg;
    private String fileName;
    private String path;
    public SaveVideoTask(Context context, int position, onSaveListBitmapListener listener, FFmpeg fFmpeg) {
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.fFmpeg = fFmpeg;
        path = Environment.getExternalStorageDirectory() + Common.SAVE_FOLDER;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File folder = new File(path);
        // mkdirs also creates any missing parent folders, so FFmpeg has a folder to write the
        // output file into.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        fileName = "/VID_" + System.currentTimeMillis() + ".mp4";
        // Input is read at 30 fps from the image sequence 0.jpg, 1.jpg and so on (the %d pattern),
        // looped by "-loop 1" and cut at 3 seconds by "-t". That makes 90 output frames, so 10
        // cached frames play 9 times over.
        String[] mang = {"-r", "30", "-f", "image2",
                "-s", "640x640",
                "-loop", "1", "-i", context.getExternalCacheDir().getAbsolutePath() + "/PhotoAnimator/" + position + "/%d.jpg", "-vcodec", "libx264", "-crf", "25", "-pix_fmt", "yuv420p", "-t", "3", path + fileName};
        // fFmpeg.execute runs asynchronously, so doInBackground returns before the video exists;
        // the result is signalled only through onSuccess or onFailure.
        execFFmpegBinary(mang);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
    private void execFFmpegBinary(final String[] command) {
        // fFmpeg.execute only starts the command; if another FFmpeg command is already running it
        // throws, the exception is swallowed, and neither listener method is called.
        try {
            fFmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    listener.onFailure();
                }

                @Override
                public void onSuccess(String s) {
                    refreshGallery(context,path + fileName);
                    listener.onSuccess();
                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the media scanner indexes the
     * file at path and gallery apps can list it.
     */
    public static void refreshGallery(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
