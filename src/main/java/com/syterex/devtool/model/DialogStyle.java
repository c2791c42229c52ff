/*
 * Holds the two platform style resource ids used for the devtool dialog's theme and window
 * animation; the private constructor prevents instances.
 */
package com.syterex.devtool.model;

/**
 * 调试工具弹窗样式
 */
public final class DialogStyle {
    /**
     * 弹窗主题
     */
    public static final int THEME = android.R.style.Theme_Material_Light_Dialog_NoActionBar;

    /**
     * 弹窗动画
     */
    public static final int ANIMATION = android.R.style.Animation_InputMethod;

    private DialogStyle() {
    }
}
