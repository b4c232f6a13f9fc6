// Stand-in for the ProgressCircula library view: a plain circular, indeterminate ProgressBar
// (its pgc_* layout attributes are accepted and ignored).
package com.mivozo.progresscircula;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressCircula extends ProgressBar {

    public ProgressCircula(Context context) {
        this(context, null);
    }

    public ProgressCircula(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
