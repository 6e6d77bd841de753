/*
 * Empty fragment: initView and the HeaderAdapter item-click callback both do nothing.
 */
package com.renritor.asia.Fragments;

import android.view.View;

public class MapFragment3D extends BaseFragent implements HeaderAdapter.ItemClickListener {

    @Override
    public void initView() {

    }

    @Override
    public void onItemClicked(int position, View view) {

    }
}
