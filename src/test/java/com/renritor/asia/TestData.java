package com.renritor.asia;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.renritor.asia.Fragments.IntroductionFragment;
import com.renritor.asia.Models.Temple;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class TestData {
    public static Temple sampleTemple() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("temple.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Temple.class);
        }
    }

    /** The intro page's WebView reports its page loaded, as a device's would. */
    public static void finishPage(IntroductionFragment intro) {
        WebView web = intro.getView().findViewById(R.id.webview);
        Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "");
        ShadowLooper.idleMainLooper();
    }
}
