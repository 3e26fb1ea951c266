package com.obsavel.flickmomentlite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test (the name doesn't match surefire's patterns, so `mvn test` skips it): starts an
 * activity under Robolectric, the way a person would open the app, and writes a PNG of its
 * window plus a dump of the view tree. First {@link Host#setUp()}: MediaStore, replacement server and
 * (-Dlaunch.pictures=DIR) the pictures and videos of DIR in the emulated DCIM/Camera.
 *
 * <pre>
 *   mvn -q test -Dtest=AppLauncher                                  # the LAUNCHER activity
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=com.obsavel.album.AlbumActivity
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.pictures=/path/to/photos           # the album shows these
 * </pre>
 *
 * Output: target/screenshots/&lt;ActivityName&gt;.png (-Dlaunch.out=DIR to change).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host.setUp();
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            assertNotNull("no MAIN/LAUNCHER activity in the manifest yet: SplashActivity is not in the build (see the README)", intent);
            name = intent.getComponent().getClassName();
        } else {
            intent = new Intent().setClassName(context, name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);

        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(cls, intent).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = controller.get().getWindow().getDecorView();
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                int w = context.getResources().getDisplayMetrics().widthPixels;
                int h = context.getResources().getDisplayMetrics().heightPixels;
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, w, h);
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));

            File dir = new File(System.getProperty("launch.out", "target/screenshots"));
            dir.mkdirs();
            File png = new File(dir, cls.getSimpleName() + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }

            int colours = distinctColours(bitmap);
            StringBuilder tree = new StringBuilder();
            dump(root, "", tree);
            System.out.println("Launched " + name + " (" + bitmap.getWidth() + "x" + bitmap.getHeight()
                    + ", " + colours + " distinct colours) -> " + png.getAbsolutePath());
            System.out.print(tree);
            assertTrue("screenshot is blank", colours > 2);
        }
    }

    private static int distinctColours(Bitmap b) {
        Set<Integer> seen = new HashSet<>();
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                seen.add(b.getPixel(x, y));
            }
        }
        return seen.size();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getName());
        if (v instanceof android.widget.TextView) {
            out.append(" \"").append(((android.widget.TextView) v).getText()).append('"');
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
