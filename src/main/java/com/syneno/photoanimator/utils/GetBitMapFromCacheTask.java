/*
 * Reloads a cached frame sequence. On a worker thread it decodes the JPEG frames that
 * SaveImageCacheTask wrote under the external cache folder "PhotoAnimator/<position>".
 * onPostExecute then passes the bitmaps to the listener on the UI thread.
 */
package com.syneno.photoanimator.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

public class GetBitMapFromCacheTask extends AsyncTask<Void,Void,Void> {
    private Context context;
    private int position = 0;
    public interface onGetBitMapCacheListener{
        void onSuccess(ArrayList<Bitmap> listBMCache);
    }
    private Dialog dialog;
    private onGetBitMapCacheListener listener;
    private ArrayList<Bitmap> listBM;
    public GetBitMapFromCacheTask(Context context, int position, onGetBitMapCacheListener listener) {
        this.listener = listener;
        this.context = context;
        this.position = position;
        listBM = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = DialogUtils.dialogLoading(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File mediaStorageDirectory = new File(context.getExternalCacheDir().getAbsolutePath()
                + File.separator + "/PhotoAnimator/" + position);
        // listFiles only counts the frames, as its order is not fixed; each is read back by its
        // saved name "<i>.jpg", in the 0, 1, 2 order. It returns null if the folder is missing.
        File[] listFile = mediaStorageDirectory.listFiles();
        for (int i = 0; i < listFile.length; i++){
            // Frame i is read as "i.jpg", the name SaveImageCacheTask gives the i-th bitmap, so
            // three files in the folder are read as 0.jpg, 1.jpg and 2.jpg.
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and that null is
            // added to the list as it is.
            Bitmap bm = BitmapFactory.decodeFile(new File(mediaStorageDirectory, i + ".jpg").getAbsolutePath());
            listBM.add(bm);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onSuccess(listBM);
    }
}
