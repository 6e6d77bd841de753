/*
 * Abstract fragment base that runs the subclass's initView after the host activity is created, and
 * lets callers finish the activity held in _this.
 */
package com.renritor.asia.Fragments;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renritor.asia.global.Utility;

/**
 * Fragment的基类
 */

public abstract class BaseFragent extends Fragment {

    public int id;
    public View view;
    public FragmentActivity _this;

    public BaseFragent() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public abstract void initView();

    /**
     * Expects _this to be set beforehand, since nothing here assigns it; any exception from finish
     * is printed and its message passed to Utility.Assert.
     */
    public void finishEx() {
        try {
            _this.finish();
        } catch (Exception e) {
            e.printStackTrace();
            Utility.Assert(e.getMessage());
        }
    }

}
