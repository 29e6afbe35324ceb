/*
 * Read-only description of one speech bubble: an image name, a text rectangle, a text size and a
 * turn flag, filled reflectively since there are no setters.
 */
package com.lanmeto.tpjwz.model;

/**
 * 气泡文字：assets里的气泡图片和图片里放文字的区域（像素），由Gson从bubble.json读出
 */
public class TextBubble {
    private String imageName;
    /**
     * These are edges, so text width is right minus left, e.g. 40 and 200 give 160.
     */
    private int left;
    private int top;
    private int right;
    private int bottom;
    private int textSize;
    private boolean turn;

    public String getImageName() {
        return imageName;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isTurn() {
        return turn;
    }
}
