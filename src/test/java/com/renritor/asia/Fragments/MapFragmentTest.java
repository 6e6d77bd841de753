/*
 * Drives the map tab of a detail screen built from the bundled sample temple, checking the
 * guide-point list, the playback bar and the collapsible list. Each test starts DetailActivity
 * through the TestData helpers and calls finishPage before it reads the map page. The playback
 * test registers fake media for the second guide point's voice file before the activity starts, so
 * that point has a playable voice and the first point has none.
 */
package com.renritor.asia.Fragments;

import static com.renritor.asia.TestData.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renritor.asia.DetailActivity;
import com.renritor.asia.Models.HotPoint;
import com.renritor.asia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    @Test
    public void guidePointsListPlaysTheChosenPointsVoice() throws Exception {
        // Creates an empty file at the second point's voice path and registers it with
        // ShadowMediaPlayer as 60000 ms long with no preparation delay, so the player can prepare
        // it without real audio.
        HotPoint second = sampleTemple().buildHotPoints().get(1);
        File voice = new File(second.getVoicePath());
        voice.getParentFile().mkdirs();
        voice.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        DetailActivity activity = startDetail(sampleTemple()).get();
        finishPage(activity);
        // Switches the pager to the map tab before its views are read; the other test reads the
        // map page without switching.
        activity.mView_pager.setCurrentItem(DetailActivity.TAB_IDX_MAP);
        View page = map(activity).getView();
        ListView list = page.findViewById(R.id.listStation);
        ImageButton play = page.findViewById(R.id.btnPlay);
        assertEquals("範例寺廟", ((TextView) page.findViewById(R.id.textViewTile)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Before any row is chosen, the disableMap overlay and the play bar are both hidden.
        assertEquals(View.GONE, page.findViewById(R.id.disableMap).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.lyPlay).getVisibility());

        // Choosing the first row shows the play bar with that point's title, but play stays
        // disabled because no voice file is created for that point.
        list.performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.lyPlay).getVisibility());
        assertEquals("正門", ((TextView) page.findViewById(R.id.tvTip)).getText().toString());
        assertFalse(play.isEnabled());

        list.performItemClick(null, 1, 1);
        assertTrue(play.isEnabled());
        // Play toggles its selected state on each click; playing and then choosing another row
        // clears the selection, as the last assert checks.
        play.performClick();
        assertTrue(play.isSelected());
        play.performClick();
        assertFalse(play.isSelected());
        play.performClick();
        list.performItemClick(null, 0, 0);
        assertFalse(play.isSelected());
    }

    @Test
    public void listExpandsAndCollapses() throws Exception {
        DetailActivity activity = startDetail(sampleTemple()).get();
        finishPage(activity);
        View page = map(activity).getView();
        View expand = page.findViewById(R.id.layoutListExpand);
        // The first click on the expand bar hides the list and turns the arrow to 180 degrees, and
        // the second click restores both.
        expand.performClick();
        assertEquals(View.GONE, page.findViewById(R.id.listStation).getVisibility());
        assertEquals(180f, page.findViewById(R.id.ivExpand).getRotation(), 0);
        expand.performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.listStation).getVisibility());
        assertEquals(0f, page.findViewById(R.id.ivExpand).getRotation(), 0);
    }
}
