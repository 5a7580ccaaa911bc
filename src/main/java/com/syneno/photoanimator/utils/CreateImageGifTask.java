/*
 * Builds animation frames for one effect set while a loading dialog is shown. On a worker thread
 * it blends the original bitmap with every image in the assets folder "effect/<position>" using a
 * screen blend filter. onPreExecute opens the dialog and doInBackground fills listBmAnimations.
 * onPostExecute closes the dialog and hands the frames and position to the listener on the UI
 * thread.
 */
package com.syneno.photoanimator.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syneno.photoanimator.filter.GPUImageScreenBlendFilter;
import com.syneno.photoanimator.filter.base.GPUImage;

import java.util.ArrayList;

public class CreateImageGifTask extends AsyncTask<Void,Void,Void> {
    private Context context;
    private ArrayList<String> effects;
    private GPUImage gpuImage;
    private GPUImageScreenBlendFilter blendFilter;
    private Bitmap bmOriginal;
    private ArrayList<Bitmap> listBmAnimations;
    private int position = 0;
    private Dialog dialog;
    public interface onCreateImageGifListener{
        void onFinish(ArrayList<Bitmap> listBms, int position);
    }
    private onCreateImageGifListener listener;
    /**
     * position selects the assets subfolder and is passed back unchanged in onFinish.
     */
    public CreateImageGifTask(Context context, int position, Bitmap bmOriginal ,onCreateImageGifListener listener) {
        this.context = context;
        this.position = position;
        this.bmOriginal = bmOriginal;
        effects = new ArrayList<>();
        listBmAnimations = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = DialogUtils.dialogLoading(context);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        effects = MethodUtils.getAllFileAssets(context, "effect/" + position);
        // Starting from an empty list keeps the frame count equal to the number of effect files.
        listBmAnimations.clear();
        for (int i = 0; i < effects.size(); i++){
                    gpuImage = new GPUImage(context);
                    blendFilter = new GPUImageScreenBlendFilter();
                    Bitmap bmF = MethodUtils.getImageFromAssetsFile(context,"effect/" + position + "/" + effects.get(i));
                    gpuImage.deleteImage();
                    gpuImage.setImage(bmOriginal);
                    blendFilter.setBitmap(bmF);
                    gpuImage.setFilter(blendFilter);
                    // listBmAnimations gets one frame per effect file, in the order of the effects
                    // list; for example, 12 effect files give 12 frames.
                    Bitmap bmFinal = gpuImage.getBitmapWithFilterApplied();
                    listBmAnimations.add(bmFinal);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dialog.dismiss();
        listener.onFinish(listBmAnimations, position);
    }
}
