/*
 * Sets the text and, from API 29 (Q) on, inter-word justification or none, in one call.
 */
package com.galrenor.menatracks.Custom;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can be set justified (flag true) or plain (flag false).
 */
public class TextViewEx extends TextView {

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text, boolean justify) {
        // setJustificationMode only exists from Q, so older devices get the text without
        // justification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setJustificationMode(justify ? LineBreaker.JUSTIFICATION_MODE_INTER_WORD : LineBreaker.JUSTIFICATION_MODE_NONE);
        }
        setText(text);
    }
}
