package com.obsavel.flickmomentlite;

import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import org.xutils.x;

import host.MediaStoreProvider;
import server.ReplacementServer;

/**
 * What the device and the maker's servers give the app, set up under Robolectric. Call {@link #setUp()} in a
 * test (after the application exists, before the first activity): it mounts the emulated storage with DCIM inside it,
 * copies the files of the folder named by -Dlaunch.pictures=DIR (if given) to DCIM/Camera, registers the MediaStore stand-in for
 * authority "media", and starts the replacement server (once per sandbox: ConfigServer reads its address
 * from "configserver.url" when first touched). The media files on the storage are read by {@link HostMedia}.
 */
public final class Host {
    private static String url;

    private Host() {
    }

    /** Returns the replacement server's address. */
    public static String setUp() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage is there,
        // with its public folders (DCIM, Music, ...) inside the storage directory that the app has used since its start
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String pictures = System.getProperty("launch.pictures", "");
        if (!pictures.isEmpty()) {
            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            camera.mkdirs();
            for (File f : new File(pictures).listFiles()) {
                if (f.isFile()) {
                    Files.copy(f.toPath(), new File(camera, f.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        if (url == null) {
            url = ReplacementServer.start(0);
            System.setProperty("configserver.url", url);
        }
        return url;
    }

    /** Each test has a new application and data folder: forgets the databases and the given singletons (field "instance") an earlier test of the class opened. */
    public static void forgetDatabases(Class<?>... singletons) throws ReflectiveOperationException {
        Field dbs = x.class.getDeclaredField("dbs");
        dbs.setAccessible(true);
        ((Map<?, ?>) dbs.get(null)).clear();
        for (Class<?> c : singletons) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
