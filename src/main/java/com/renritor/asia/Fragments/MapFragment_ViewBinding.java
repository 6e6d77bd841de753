/*
 * ButterKnife binder that copies eleven views of the map fragment's layout into its fields, among
 * them a Google Maps MapView, a station ListView and the play controls. The constructor must get
 * the inflated root view. unbind nulls target first, so a repeated call throws.
 */
package com.renritor.asia.Fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.renritor.asia.R;

public class MapFragment_ViewBinding implements Unbinder {
    private MapFragment target;

    public MapFragment_ViewBinding(MapFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, quoting the field description, if source lacks
        // the id or the view is not of the given class.
        target.slidingContainer = Utils.findRequiredViewAsType(source, R.id.slidingContainer, "field 'slidingContainer'", LinearLayout.class);
        target.mapContainer = Utils.findRequiredViewAsType(source, R.id.mapContainer, "field 'mapContainer'", MapView.class);
        target.lyTitlebar = Utils.findRequiredViewAsType(source, R.id.lyTitlebar, "field 'lyTitlebar'", RelativeLayout.class);
        target.layoutListExpand = Utils.findRequiredViewAsType(source, R.id.layoutListExpand, "field 'layoutListExpand'", RelativeLayout.class);
        // disableMap is bound with findRequiredView and no type check, so any View subclass is
        // accepted.
        target.disableMap = Utils.findRequiredView(source, R.id.disableMap, "field 'disableMap'");
        // The field lvStation is bound from the layout id listStation, so renaming either side
        // must keep this pairing.
        target.lvStation = Utils.findRequiredViewAsType(source, R.id.listStation, "field 'lvStation'", ListView.class);
        target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", ImageButton.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
        target.textViewTile = Utils.findRequiredViewAsType(source, R.id.textViewTile, "field 'textViewTile'", TextView.class);
        target.lyPlay = Utils.findRequiredViewAsType(source, R.id.lyPlay, "field 'lyPlay'", LinearLayout.class);
        target.ivExpand = Utils.findRequiredViewAsType(source, R.id.ivExpand, "field 'ivExpand'", ImageView.class);
    }

    @Override
    public void unbind() {
        MapFragment target = this.target;
        // The null check guards against a second unbind, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field is nulled so the fragment no longer holds references to these views.
        target.slidingContainer = null;
        target.mapContainer = null;
        target.lyTitlebar = null;
        target.layoutListExpand = null;
        target.disableMap = null;
        target.lvStation = null;
        target.btnPlay = null;
        target.tvTip = null;
        target.textViewTile = null;
        target.lyPlay = null;
        target.ivExpand = null;
    }
}
