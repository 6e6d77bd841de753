/*
 * Declares only a callback that reports the clicked item's position and view.
 */
package com.renritor.asia.Fragments;

import android.view.View;

public class HeaderAdapter {
    public interface ItemClickListener {
        void onItemClicked(int position, View view);
    }
}
