/*
 * Pairs a list of bitmaps with a save flag. The flag is set at construction, and the list stays
 * null until setList is called.
 */
package com.syneno.photoanimator.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CustomBitmap {
    private ArrayList<Bitmap> list;
    private boolean isSave;

    public CustomBitmap(boolean isSave) {
        this.isSave = isSave;
    }

    public ArrayList<Bitmap> getList() {
        return list;
    }

    public void setList(ArrayList<Bitmap> list) {
        this.list = list;
    }

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean save) {
        isSave = save;
    }
}
