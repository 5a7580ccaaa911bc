/*
 * Writes a list of frames to the external cache on a worker thread, one JPEG per bitmap under
 * "PhotoAnimator/<position>". It then returns the same list and position to the listener on the UI
 * thread. GetBitMapFromCacheTask and SaveVideoTask read these files back.
 */
package com.syneno.photoanimator.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class SaveImageCacheTask extends AsyncTask<Void,Void,Void> {
    private Context context;
    private int position = 0;
    private ArrayList<Bitmap> listBM;
    public interface onSaveImageCacheListener{
        void onSaveImageCacheSuccess(ArrayList<Bitmap> listBM, int position);
    }
    private onSaveImageCacheListener listener;
    public SaveImageCacheTask(Context context, int position, ArrayList<Bitmap> listBM, onSaveImageCacheListener listener) {
        this.context = context;
        this.position = position;
        this.listBM = listBM;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (int j = 0; j < listBM.size(); j++) {
            // autoName false makes the name exactly "<j>.jpg" (the third bitmap becomes 2.jpg),
            // which matches the "%d.jpg" video input pattern and the names read back. A file of
            // the same name is overwritten, and write errors are only logged inside ScreenShot.
            ScreenShot.getInstance().saveBitmapToCache(context, listBM.get(j), j + "", position, false, new ScreenShot.Succesfull() {
                @Override
                public void result(File path) {

                }
            });
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onSaveImageCacheSuccess(listBM, position);
    }
}
