/*
 * Immutable holder of one path: every path getter returns it unchanged and both flags report
 * false, so code choosing cut or compressed copies gets the original file.
 */
package com.lanmeto.tpjwz.pictureselector.entity;

/**
 * 相册选出的一张图片；PhotoActivity不裁剪也不压缩，各个路径都是原图
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return path;
    }

    public String getCompressPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return path;
    }

    public boolean isCut() {
        return false;
    }

    public boolean isCompressed() {
        return false;
    }
}
