/*
 * Checks that LaunchActivity at once opens DetailActivity with the server URL and the bundled
 * sample temple and then finishes itself. It also checks that the intent it sent is enough to
 * build a detail screen with two tabs.
 */
package com.renritor.asia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renritor.asia.Models.Temple;
import com.renritor.asia.global.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launcherOpensTheSampleTemple() {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Returns the intent the launcher started during setup; no detail activity is actually
        // created by it.
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Const.ServerUrl, detail.getStringExtra("url"));
        Temple temple = (Temple) detail.getSerializableExtra("temple");
        assertEquals("範例寺廟", temple.title);
        assertEquals("中央塔", temple.buildHotPoints().get(1).title);
        assertTrue(launcher.isFinishing());

        // Reuses that same intent, so the temple passed through Serializable must be enough for
        // the screen to build its tabs.
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        assertEquals(2, screen.mTabLayout.getTabCount());
    }
}
