package com.obsavel.flickmomentlite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (the name doesn't match surefire's patterns, so `mvn test` skips it): opens the app under Robolectric
 * the way a person would and writes a PNG of the screen where the start ends, plus a dump of its view tree. First
 * {@link Host#setUp()}: MediaStore, storage, replacement server and (-Dlaunch.pictures=DIR) the pictures and
 * videos of DIR in the emulated DCIM/Camera. Grants nothing by itself: it answers each dialog (prints its text,
 * presses OK) and the runtime permission request (grants), lets the app's time pass, and follows each screen the
 * app starts (a screen that opens over a living one, like the first-run guide, it leaves with Back).
 * -Dlaunch.refuse=true refuses instead (Cancel where a dialog has one, permissions denied).
 *
 * <pre>
 *   mvn -q test -Dtest=AppLauncher                                  # the LAUNCHER activity
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=com.obsavel.album.activity.AlbumActivity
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
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", intent);
        } else {
            intent = new Intent().setClassName(context, name);
        }
        boolean refuse = Boolean.getBoolean("launch.refuse");
        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        for (int hop = 0; hop < 5 && intent != null; hop++) {
            name = intent.getComponent().getClassName();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> below = screens.peek();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup()
                    .windowFocusChanged(true); // the screen a person looks at has the focus
            System.out.println("Started " + name);
            if (below != null) {
                System.out.println("  over " + below.get().getClass().getSimpleName() + (below.get().isFinishing() ? " (finishing)" : ""));
                below.pause().stop();
                if (below.get().isFinishing()) {
                    screens.pop().destroy();
                }
            }
            screens.push(controller);
            intent = actLikeAPerson(controller.get(), refuse);
            if (intent == null && screens.size() > 1) { // a screen over the one that started it (a guide): Back
                System.out.println("Pressing Back on " + name);
                controller.get().onBackPressed();
                screens.pop().pause().stop().destroy();
                intent = actLikeAPerson(screens.peek().restart().resume().windowFocusChanged(true).get(), refuse);
            }
        }
        Activity activity = screens.peek().get();
        name = activity.getClass().getName();
        View root = activity.getWindow().getDecorView();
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
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        int colours = distinctColours(bitmap);
        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        System.out.println("Launched " + name + (activity.isFinishing() ? " (finishing)" : "") + " (" + bitmap.getWidth()
                + "x" + bitmap.getHeight() + ", " + colours + " distinct colours) -> " + png.getAbsolutePath());
        System.out.print(tree);
        assertTrue("screenshot is blank", colours > 2 || activity.isFinishing());
    }

    /**
     * Lets about 4 s of the activity's time pass, half a second at a time, as a person waits: answers each dialog
     * that shows (prints its text, presses OK, or Cancel where shown with -Dlaunch.refuse=true) and the runtime
     * permission request (grants, or denies with launch.refuse). Returns the next activity started, or null.
     */
    static Intent actLikeAPerson(Activity activity, boolean refuse) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Dialog answered = null;
        ShadowActivity.PermissionsRequest asked = null;
        int toasts = ShadowToast.shownToastCount();
        for (int step = 0; step < 8; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50); // work the app does on its own threads
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = app.getNextStartedActivity();
            while (next != null && next.getComponent() == null) { // an intent for another app: no screen here
                System.out.println("Sent (no screen of this app) " + next);
                next = app.getNextStartedActivity();
            }
            if (next != null) {
                return next;
            }
            if (ShadowToast.shownToastCount() > toasts) { // the app's toasts are views of their own
                toasts = ShadowToast.shownToastCount();
                StringBuilder text = new StringBuilder();
                dump(ShadowToast.getLatestToast().getView(), "  ", text);
                System.out.print("Toast:\n" + text);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                answered = dialog;
                StringBuilder text = new StringBuilder();
                dump(dialog.getWindow().getDecorView(), "  ", text);
                View ok = dialog.findViewById(R.id.bt_dialog_ok);
                View cancel = dialog.findViewById(R.id.bt_dialog_cancel);
                if (dialog instanceof AlertDialog) {
                    ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    cancel = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                }
                View press = refuse && cancel != null && cancel.isShown() ? cancel : ok;
                System.out.print("Dialog:\n" + text + (press == null ? "no button" : "pressing " + (press == ok ? "OK" : "Cancel")) + "\n");
                if (press != null) {
                    press.performClick();
                }
            }
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != asked) {
                asked = request;
                String[] permissions = request.requestedPermissions;
                int[] results = new int[permissions.length];
                Arrays.fill(results, refuse ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
                if (!refuse) {
                    app.grantPermissions(permissions);
                }
                System.out.println((refuse ? "Denying " : "Granting ") + Arrays.toString(permissions));
                activity.onRequestPermissionsResult(request.requestCode, permissions, results);
            }
        }
        return null;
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
