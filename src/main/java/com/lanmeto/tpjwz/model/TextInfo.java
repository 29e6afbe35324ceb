/*
 * Declares an empty public class that holds no data.
 */
package com.lanmeto.tpjwz.model;

public class TextInfo {
}
