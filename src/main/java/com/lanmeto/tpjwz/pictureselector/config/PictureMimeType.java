/*
 * Maps the image type request onto PhotoActivity's own IMAGE constant.
 */
package com.lanmeto.tpjwz.pictureselector.config;

import com.lanmeto.tpjwz.publics.PhotoActivity;

/**
 * 选图类型，交给应用的相册PhotoActivity
 */
public class PictureMimeType {
    public static int ofImage() {
        return PhotoActivity.IMAGE;
    }
}
