// Stands in for the device's MediaStore (authority "media", absent under Robolectric): the pictures, videos and sounds really on the emulated external storage.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MovieBox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Register with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 * Answers content://media/VOLUME/{images,video,audio}/media[/ID], content://media/VOLUME/file[/ID] and the scanner's "scan_file"
 * from one SQLite table (in memory) that every call first brings in line with the files under
 * Environment.getExternalStorageDirectory() and the public folders' root (hidden folders and folders with .nomedia left out, as the
 * device's scanner does); rows keep their _id while their file stays. The caller's selection, arguments
 * and sort order go to SQLite as given. delete also deletes the files. Observers of the images, video
 * and audio collections are told of each change, files found or gone after the first scan included.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> EXT = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp",
            "mp4", "3gp", "m4v", "mov", "mkv", "webm", "mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private static final String[] MIME = {"image/jpeg", "image/jpeg", "image/png", "image/bmp", "image/gif", "image/webp",
            "video/mp4", "video/3gpp", "video/mp4", "video/quicktime", "video/x-matroska", "video/webm",
            "audio/mpeg", "audio/mp4", "audio/aac", "audio/x-wav", "audio/ogg", "audio/flac", "audio/amr"};
    private static final Uri[] COLLECTION = {null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, media_type INTEGER,"
                + " mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " title TEXT, _display_name TEXT, bucket_id INTEGER, bucket_display_name TEXT, width INTEGER,"
                + " height INTEGER, orientation INTEGER, duration INTEGER, artist TEXT, album TEXT, mini_thumb_magic INTEGER)");
        scan();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        notifyTypes(scan());
        List<String> args = new ArrayList<>();
        Cursor c = db.query("files", projection, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        notifyTypes(scan());
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        File file = path != null ? new File(path) : null;
        ContentValues row = file != null && file.isFile() && EXT.contains(ext(file.getName())) ? describe(file) : new ContentValues();
        row.putAll(values);
        if (type(uri) > 0) {
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type(uri));
        }
        long id = -1;
        if (path != null) {
            try (Cursor c = db.query("files", new String[]{"_id"}, "_data=?", new String[]{path}, null, null, null)) {
                id = c.moveToFirst() ? c.getLong(0) : -1;
            }
        }
        if (id < 0) {
            id = db.insert("files", null, row);
        } else {
            db.update("files", row, "_id=?", new String[]{String.valueOf(id)});
        }
        notifyTypes(typeSet(row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE)));
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        notifyTypes(scan());
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] a = args.toArray(new String[0]);
        try (Cursor c = db.query("files", new String[]{"_data"}, where, a, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        int n = db.delete("files", where, a);
        if (n > 0) {
            notifyTypes(typeSet(type(uri)));
        }
        return n;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        notifyTypes(scan());
        List<String> args = new ArrayList<>();
        int n = db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        if (n > 0) {
            notifyTypes(typeSet(type(uri)));
        }
        return n;
    }

    @Override
    public synchronized String getType(Uri uri) {
        List<String> args = new ArrayList<>();
        try (Cursor c = db.query("files", new String[]{"mime_type"}, where(uri, null, null, args),
                args.toArray(new String[0]), null, null, null)) {
            return id(uri) != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** MediaStore.scanFile (a MediaScannerConnection's scan) calls "scan_file" with the path: the table is brought in line
     *  with the storage and the file's Uri is answered under Intent.EXTRA_STREAM (none for a file that is not media). */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        notifyTypes(scan());
        Bundle out = new Bundle();
        try (Cursor c = db.query("files", new String[]{"_id", "media_type"}, "_data=?", new String[]{arg}, null, null, null)) {
            if (c.moveToFirst()) {
                out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(COLLECTION[c.getInt(1)], c.getLong(0)));
            }
        }
        return out;
    }

    /** 1 images, 2 audio, 3 video (MediaStore.Files.FileColumns.MEDIA_TYPE_*), -1 for .../file (all). */
    private static int type(Uri uri) {
        List<String> s = uri.getPathSegments();
        String kind = s.size() > 1 ? s.get(1) : "";
        return kind.equals("images") ? 1 : kind.equals("audio") ? 2 : kind.equals("video") ? 3 : -1;
    }

    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder w = new StringBuilder("1");
        if (type(uri) > 0) {
            w.append(" AND media_type=?");
            args.add(String.valueOf(type(uri)));
        }
        if (id(uri) != null) {
            w.append(" AND _id=?");
            args.add(id(uri));
        }
        if (selection != null && !selection.isEmpty()) {
            w.append(" AND (").append(selection).append(')');
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return w.toString();
    }

    /** Brings the table in line with the storage; returns the media types whose rows changed. */
    private Set<Integer> scan() {
        Map<String, long[]> known = new HashMap<>();
        try (Cursor c = db.query("files", new String[]{"_data", "date_modified", "_size", "media_type"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                known.put(c.getString(0), new long[]{c.getLong(1), c.getLong(2), c.getLong(3)});
            }
        }
        Set<Integer> changed = new HashSet<>();
        List<File> found = new ArrayList<>();
        // Robolectric puts the public folders (DCIM, ...) beside, not under, getExternalStorageDirectory()
        File root = Environment.getExternalStorageDirectory();
        File publicRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile();
        walk(root, found);
        if (!publicRoot.equals(root)) {
            walk(publicRoot, found);
        }
        for (File f : found) {
            long[] k = known.remove(f.getAbsolutePath());
            if (k != null && k[0] == f.lastModified() / 1000 && k[1] == f.length()) {
                continue;
            }
            ContentValues row = describe(f);
            if (k == null) {
                db.insert("files", null, row);
            } else {
                row.remove(MediaStore.MediaColumns.DATE_ADDED);
                db.update("files", row, "_data=?", new String[]{f.getAbsolutePath()});
            }
            changed.add(row.getAsInteger(MediaStore.Files.FileColumns.MEDIA_TYPE));
        }
        for (Map.Entry<String, long[]> e : known.entrySet()) {
            if (e.getKey() != null && !new File(e.getKey()).exists()) {
                db.delete("files", "_data=?", new String[]{e.getKey()});
                changed.add((int) e.getValue()[2]);
            }
        }
        return changed;
    }

    private static void walk(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                walk(f, out);
            } else if (EXT.contains(ext(f.getName()))) {
                out.add(f);
            }
        }
    }

    private static String ext(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** The columns the device's scanner would write for this file. */
    private static ContentValues describe(File f) {
        String name = f.getName(), path = f.getAbsolutePath(), mime = MIME[EXT.indexOf(ext(name))];
        int type = mime.startsWith("image") ? 1 : mime.startsWith("audio") ? 2 : 3;
        long time = f.lastModified(), taken = time;
        File dir = f.getParentFile();
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("media_type", type);
        v.put("mime_type", mime);
        v.put("_size", f.length());
        v.put("date_added", time / 1000);
        v.put("date_modified", time / 1000);
        v.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        v.put("_display_name", name);
        v.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        v.put("bucket_display_name", dir.getName());
        if (type == 1) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o); // decodeFile trips over FileDescriptor under native graphics
            } catch (IOException e) {
                // unreadable: no size
            }
            v.put("width", o.outWidth);
            v.put("height", o.outHeight);
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                v.put("orientation", orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
                String t = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
                t = t != null ? t : exif.getAttribute(ExifInterface.TAG_DATETIME);
                if (t != null) {
                    taken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(t).getTime();
                }
            } catch (Exception e) {
                // no readable EXIF: the file time stands
            }
        } else {
            String duration = null;
            try (MediaMetadataRetriever r = new MediaMetadataRetriever()) {
                r.setDataSource(path);
                duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                v.put("width", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                v.put("height", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                v.put("artist", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                v.put("album", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            } catch (Exception e) {
                // the retriever can't read it: the MP4 boxes below, else 0
            }
            v.put("duration", duration != null ? Long.parseLong(duration) : 0);
            if (duration == null && (mime.endsWith("mp4") || mime.endsWith("3gpp") || mime.endsWith("quicktime"))) {
                try {
                    MovieBox movie = MP4Util.parseMovie(f);
                    v.put("duration", movie.getDuration() * 1000 / movie.getTimescale());
                    if (movie.getVideoTrack() != null) {
                        Size size = movie.getVideoTrack().getCodedSize();
                        v.put("width", size.getWidth());
                        v.put("height", size.getHeight());
                    }
                } catch (Exception e) {
                    // not an MP4 after all
                }
            }
            if (type == 2) {
                v.put("artist", v.getAsString("artist") != null ? v.getAsString("artist") : MediaStore.UNKNOWN_STRING);
                v.put("album", v.getAsString("album") != null ? v.getAsString("album") : MediaStore.UNKNOWN_STRING);
            }
        }
        v.put("datetaken", taken);
        return v;
    }

    private static Set<Integer> typeSet(Integer type) {
        return type != null && type > 0 ? new HashSet<>(Arrays.asList(type)) : new HashSet<>(Arrays.asList(1, 2, 3));
    }

    private void notifyTypes(Set<Integer> types) {
        for (Integer t : types) {
            if (t != null && t > 0 && t < COLLECTION.length) {
                getContext().getContentResolver().notifyChange(COLLECTION[t], null);
            }
        }
    }
}
