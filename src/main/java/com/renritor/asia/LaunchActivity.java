/*
 * Reads the sample temple JSON from the assets and parses it into a Temple. It then starts
 * DetailActivity with the temple as the "temple" extra and the server URL as the "url" extra. The
 * launcher finishes in every case, so it leaves no screen behind; when loading fails only a log
 * line remains.
 */
package com.renritor.asia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.renritor.asia.Models.Temple;
import com.renritor.asia.global.Const;
import com.renritor.asia.global.Utility;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Launcher: opens the detail screen of the sample temple that ships in the assets.
 */
public class LaunchActivity extends Activity {
    static final String SAMPLE_TEMPLE = "temple.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getAssets().open(SAMPLE_TEMPLE)) {
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            Temple temple = JSON.parseObject(new String(buffer, StandardCharsets.UTF_8), Temple.class);

            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("temple", temple);
            intent.putExtra("url", Const.ServerUrl);
            startActivity(intent);
        } catch (Exception e) {
            Utility.Assert(e);
        }
        finish();
    }
}
