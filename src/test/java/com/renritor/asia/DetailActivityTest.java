package com.renritor.asia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import com.renritor.asia.Fragments.IntroductionFragment;
import com.renritor.asia.Fragments.MapFragment;
import com.renritor.asia.Models.Temple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Test
    public void detailScreenShowsBothPages() throws Exception {
        Temple temple = TestData.sampleTemple();
        Intent intent = new Intent().putExtra("temple", temple).putExtra("url", "https://example.org");
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        DetailActivity a = c.get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, a.mFragments.size());
        IntroductionFragment intro = (IntroductionFragment) a.mFragments.get(0);
        assertNotNull(intro.getView());
        TestData.finishPage(intro);
        assertEquals(2, a.mFragments.size());
        assertTrue(a.mFragments.get(1) instanceof MapFragment);
        assertNotNull(a.mFragments.get(1).getView());
    }
}
