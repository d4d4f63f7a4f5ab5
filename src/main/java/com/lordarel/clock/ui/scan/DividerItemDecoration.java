package com.lordarel.clock.ui.scan;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's line between the rows of a vertical list.
 */
class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {
    DividerItemDecoration(Context context, AttributeSet attrs) {
        super(context, VERTICAL);
    }
}
