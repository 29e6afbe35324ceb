/*
 * Holds one item added to the picture, either text or an image, with type telling which field is
 * used; the two typed constructors set type to match.
 */
package com.lanmeto.tpjwz.model;

import java.io.Serializable;

public class AddObject implements Serializable{
    private TextInfo textInfo;
    private ImageInfo imageInfo;
    // 0= 文字  1 = 图片
    private int type = 0;

    /**
     * Leaves both fields null and type at 0, so a caller must set textInfo before the object is
     * read as text.
     */
    public AddObject(){

    }
    public AddObject(ImageInfo imageInfo){
        this.imageInfo = imageInfo;
        this.type = 1;
    }
    public AddObject(TextInfo textInfo){
        this.textInfo = textInfo;
        this.type = 0;
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    /**
     * Setters do not change type, so keep type in step by hand.
     */
    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
