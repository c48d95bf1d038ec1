/*
 * Progress bar inflated from layouts that uses the platform horizontal style as its default style
 * attribute, so it draws as a bar rather than a spinner.
 */
package com.dortabex.Util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 网页加载进度条: 水平进度条, CustChromeClient 以 setProgress(0..100) 更新.
 */
public class ZProgressbar extends ProgressBar {

    public ZProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
