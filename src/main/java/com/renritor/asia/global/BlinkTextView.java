/*
 * Runs an endless fading blink whenever the view is shown and stops it when hidden.
 */
package com.renritor.asia.global;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * A TextView that blinks while it is shown.
 */
public class BlinkTextView extends TextView {

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This callback also fires when an ancestor's visibility changes, and isShown checks the
        // whole chain.
        if (isShown()) {
            // Alpha goes from 1 to 0.2 in 600 ms and back in reverse, so one full blink takes 1.2
            // s.
            Animation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(600);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            startAnimation(blink);
        } else {
            clearAnimation();
        }
    }
}
