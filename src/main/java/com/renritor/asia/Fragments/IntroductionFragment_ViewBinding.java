/*
 * ButterKnife binder for the introduction fragment. The constructor looks up three views by id in
 * source and writes them into the fragment's fields. unbind later clears those fields, and it may
 * run only once after construction.
 */
package com.renritor.asia.Fragments;

import android.view.View;
import android.widget.RelativeLayout;

import at.markushi.ui.CircleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renritor.asia.R;

public class IntroductionFragment_ViewBinding implements Unbinder {
    private IntroductionFragment target;

    public IntroductionFragment_ViewBinding(IntroductionFragment target, View source) {
        this.target = target;

        // Throws IllegalStateException naming the field if the layout lacks the id or the view has
        // another class.
        target.buttonGPS = Utils.findRequiredViewAsType(source, R.id.buttonGPS, "field 'buttonGPS'", CircleButton.class);
        target.btnCam = Utils.findRequiredViewAsType(source, R.id.btnCam, "field 'btnCam'", CircleButton.class);
        target.lyTitlebar = Utils.findRequiredViewAsType(source, R.id.lyTitlebar, "field 'lyTitlebar'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        IntroductionFragment target = this.target;
        // After the first call target is null, so a second unbind fails here instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.buttonGPS = null;
        target.btnCam = null;
        target.lyTitlebar = null;
    }
}
