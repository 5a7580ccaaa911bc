package com.syneno.photoanimator.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.syneno.photoanimator.R;
import com.syneno.photoanimator.common.Common;
import com.syneno.photoanimator.model.Video;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * File, asset and sharing helpers shared by the screens.
 */
public class MethodUtils {

    /**
     * Lists the mp4 files of the folder SaveVideoTask writes, newest first; a missing folder gives
     * an empty list.
     */
    public static ArrayList<Video> getVideoInFolder(Context context) {
        ArrayList<Video> videos = new ArrayList<>();
        // listFiles is null when the folder is missing or is not a directory.
        File[] files = new File(Environment.getExternalStorageDirectory() + Common.SAVE_FOLDER).listFiles();
        if (files == null) {
            return videos;
        }
        // Same-second saves share a lastModified, so the "VID_<millis>" name breaks the tie.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a puts the newest first.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                // Names compare as text, descending, so "VID_2000.mp4" comes before
                // "VID_1000.mp4". This matches numeric order only while the millis have the same
                // number of digits.
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        for (File file : files) {
            // The filter runs after sorting, so other files in the folder never appear.
            if (file.getName().endsWith(".mp4")) {
                videos.add(new Video(file.getName(), file.getAbsolutePath()));
            }
        }
        return videos;
    }

    public static void shareFileVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // A file Uri of the absolute path is sent, with the mp4 type set above.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    public static void deleteFile(Context context, String path) {
        new File(path).delete();
        // This runs after the delete, so the refresh sees the path already gone.
        SaveVideoTask.refreshGallery(context, path);
    }

    /**
     * Names of the files in an asset folder, in the asset manager's order; empty if it can't be
     * read.
     */
    public static ArrayList<String> getAllFileAssets(Context context, String folder) {
        ArrayList<String> names = new ArrayList<>();
        try {
            // On IOException the list stays empty.
            Collections.addAll(names, context.getAssets().list(folder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Decodes an asset image; null if it can't be read.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            // The try block closes the stream. decodeStream gives null for data it cannot decode.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
