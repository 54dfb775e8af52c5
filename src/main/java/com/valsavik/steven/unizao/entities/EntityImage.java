package com.valsavik.steven.unizao.entities;

/**
 * One picture of an image folder (see EntityFolder), public fields like its folder.
 */
public class EntityImage {
    public String path;
    public String name;
    public long time;

    public EntityImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
