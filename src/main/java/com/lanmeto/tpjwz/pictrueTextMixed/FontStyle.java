/*
 * Plain mutable text-style record: four decoration flags, color and background ints and a font
 * size, with shared constants for three sizes and four color strings.
 */
package com.lanmeto.tpjwz.pictrueTextMixed;

public class FontStyle {
    public boolean isBold;//加粗
    public boolean isItalic;//斜体
    public boolean isUnderline;//下划线
    public boolean isStreak;//删除线

    public int color;
    public int backgroundcolor;
    public int fontSize;//字号
    
    
	//字号
    public static final int BIG =18;
    public static final int NORMAL =16;
    public static final int SMALL =14;
    
    public static final String RED="#FFF64C4C";
    public static final String BLUE="#FF007AFF";
    public static final String BLACK="#FF212121";
    public static final String GREY="#EEEEEE";
}
