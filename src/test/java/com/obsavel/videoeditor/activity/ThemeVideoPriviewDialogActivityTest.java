package com.obsavel.videoeditor.activity;

import static com.obsavel.videoeditor.activity.MaterialMusicActivityTest.runDownloadService;
import static com.obsavel.videoeditor.activity.MaterialMusicActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.gsonentity.Material;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.dradelor.videoeditor.database.ConfigServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A theme's preview: download it to where the theme loader reads it, rate it on the server. */
@RunWith(RobolectricTestRunner.class)
public class ThemeVideoPriviewDialogActivityTest {

    @Test
    public void downloadThemeAndRateIt() throws Exception {
        MaterialMusicActivityTest.device();
        Material material = new Material();
        material.setId(101);
        material.setMaterial_type(5);
        material.setVer_code(1);
        material.setMaterial_name("Soft Light");
        material.setMaterial_pic(ConfigServer.getZoneUrl().replace("/zone", "") + "/zonefile/icon/theme.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeVideoPriviewDialogActivity.class)
                .putExtra("material", material).putExtra("pageName", "theme_store");
        Activity preview = Robolectric.buildActivity(ThemeVideoPriviewDialogActivity.class, intent).setup().get();
        Button button = preview.findViewById(R.id.btn_emoji_download_materail_detail);

        button.performClick();
        runDownloadService();
        waitFor("apply shown", () -> preview.getString(R.string.material_apply).equals(button.getText().toString()));
        // FxManager reads a theme from theme_new/<id>material/
        File theme = new File(GalleryPaths.getThemeNewDir() + "101material/");
        assertEquals(147, new File(theme, "config.json").length());
        assertEquals(1976, new File(theme, "music.mp3").length());

        preview.findViewById(R.id.tv_rating_rate_improve).performClick();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) rating.findViewById(R.id.rb_0)).getCurrentTextColor() != android.graphics.Color.WHITE); // on the light dialog
        rating.findViewById(R.id.rb_2).performClick(); // poor: 1 star
        rating.findViewById(R.id.bt_dialog_ok).performClick();
        waitFor("rating sent", () -> String.valueOf(MobclickAgent.events).matches(".*MATERIAL_THEME_RATING_REPORT_(OK|ERROR).*"));
        assertTrue(String.valueOf(MobclickAgent.events).contains("MATERIAL_THEME_RATING_REPORT_OK"));
        // a 5 from elsewhere: the server then counts 2 ratings averaging 3 if the app's 1 arrived
        JsonObject answer;
        try (InputStream in = new URL(ConfigServer.getZoneUrl() + "/themeClient/themeRatingReport.htm?materialId=101&rating=5").openStream()) {
            answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        assertEquals(2, answer.get("ratingCount").getAsInt());
        assertEquals(3.0, answer.get("averageRating").getAsDouble(), 0.001);

        button.performClick(); // apply
        assertEquals(5, shadowOf(preview).getResultCode());
        assertEquals(101, shadowOf(preview).getResultIntent().getIntExtra("apply_new_theme_id", 0));
        assertTrue(preview.isFinishing());
    }
}
