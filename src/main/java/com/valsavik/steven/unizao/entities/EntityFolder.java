/*
 * Describes an image folder by name, path, cover and image list; equality and hashing rest only on
 * path, compared ignoring case.
 */
package com.valsavik.steven.unizao.entities;

import java.util.List;
import java.util.Locale;

public class EntityFolder {
    public String name;
    public String path;
    public EntityImage cover;
    public List<EntityImage> images;

    public EntityFolder() {
    }

    /**
     * Casting null succeeds and returns false; any other type throws, is logged, and falls back to
     * Object identity.
     */
    @Override
    public boolean equals(Object o) {
        try {
            EntityFolder other = (EntityFolder) o;
            if (other == null) {
                return false;
            }
            return this.path == null ? other.path == null : this.path.equalsIgnoreCase(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase(Locale.ROOT).hashCode();
    }
}
