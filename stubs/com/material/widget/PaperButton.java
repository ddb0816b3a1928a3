/*
 * Stand-in for the material widget library's flat button, which no registry here serves: a plain
 * clickable button with its text.
 */
package com.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PaperButton extends Button {

    public PaperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
