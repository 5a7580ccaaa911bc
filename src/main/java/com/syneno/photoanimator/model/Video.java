package com.syneno.photoanimator.model;

/**
 * A saved video: its file name and absolute path.
 */
public class Video {
    private String name;
    private String path;

    /**
     * Both values are stored as given; nothing checks that the path exists.
     */
    public Video(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
