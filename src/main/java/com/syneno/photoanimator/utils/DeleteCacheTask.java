/*
 * Deletes the PhotoAnimator folder under the external cache directory off the main thread, then
 * calls listener.onSuccess on the main thread once doInBackground returns.
 */
package com.syneno.photoanimator.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the frame cache folder that SaveImageCacheTask fills, then tells the listener.
 */
public class DeleteCacheTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private onDeleteCacheTaskListener listener;

    public interface onDeleteCacheTaskListener {
        void onSuccess();
    }

    public DeleteCacheTask(Context context, onDeleteCacheTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        delete(new File(context.getExternalCacheDir().getAbsolutePath() + "/PhotoAnimator"));
        return null;
    }

    /**
     * Children are removed first because File.delete fails on a non-empty directory; listFiles
     * gives null for a plain file or an absent path, which ends the recursion, and failed deletes
     * are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onSuccess();
    }
}
