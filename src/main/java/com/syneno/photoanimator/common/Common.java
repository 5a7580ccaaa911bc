/*
 * Holds two shared string constants: a folder path and a key name.
 */
package com.syneno.photoanimator.common;

public class Common {
    public static final String SAVE_FOLDER = "/PhotoAnimator";
    public static final String URI_SEND = "uri_send";
}
