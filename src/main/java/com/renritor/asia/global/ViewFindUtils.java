package com.renritor.asia.global;

import android.view.View;

public class ViewFindUtils {
    /**
     * findViewById typed to the variable it is assigned to.
     */
    public static <T extends View> T find(View view, int id) {
        return view.findViewById(id);
    }
}
