/*
 * Serializable font record: name, size, image name, two download URLs, a downloaded flag, and a
 * name defaulting to one space.
 */
package com.lanmeto.tpjwz.model;

import java.io.Serializable;

public class FontMessage implements Serializable {
    public String fontName;
    public String fontSize;
    public String fontImageName;
    public String fontDownloadUrl;
    public String fontImageDownloadUrl;
    public boolean isFontDownloaded;
    public String name = " ";
}
