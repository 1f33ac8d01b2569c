/*
 * Serializable holder for one picked file: its absolute cache path and its pixel width and height,
 * which ImagePicker sets to 0 when unknown. The no-arg constructor and setters let it be filled
 * field by field as well as in one call.
 */
package com.gardalix.imagepicker.bean;

import java.io.Serializable;

/**
 * 选中的图片或视频：本地文件路径和宽高（像素，未知时为 0）。
 */
public class ImageInfo implements Serializable {
    private String path;
    private int width;
    private int height;

    public ImageInfo() {
    }

    public ImageInfo(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
