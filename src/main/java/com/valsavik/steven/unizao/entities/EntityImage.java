package com.valsavik.steven.unizao.entities;

/**
 * One picture of an image folder: the type of EntityFolder's cover and images. Nothing reads or
 * writes a picture's own data yet.
 */
public class EntityImage {
}
