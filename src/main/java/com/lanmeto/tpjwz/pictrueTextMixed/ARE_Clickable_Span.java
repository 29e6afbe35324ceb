package com.lanmeto.tpjwz.pictrueTextMixed;

/**
 * 可点击Span
 */
public abstract interface ARE_Clickable_Span {
}
