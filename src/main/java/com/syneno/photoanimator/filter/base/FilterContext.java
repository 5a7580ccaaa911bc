/*
 * Holds one static Context that any code can set and read.
 */
package com.syneno.photoanimator.filter.base;

import android.content.Context;

public class FilterContext {

    /**
     * The context instance
     */
    public static Context context;
}
