// Shared ad source for the ad SDK stand-ins (Facebook, AdMob, DU, BatMobi, Altamob): ads are held in memory on this machine, no network.
package adsource;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LocalAd {
    /** The ads on offer, in order; empty means no fill. */
    public static final List<LocalAd> ads = new ArrayList<LocalAd>();
    /** When true every load fails. */
    public static boolean fail;
    /** The next this many loads fail (no fill), later ones fill again. */
    public static int failNext;

    static {
        String icon = "drawable://" + android.R.drawable.sym_def_app_icon;
        ads.add(new LocalAd("FlickMoment", "Make slideshow videos from your photos", icon, icon, "Open",
                "market://details?id=com.obsavel.flickmomentlite", "Video Players & Editors"));
        ads.add(new LocalAd("Photo Grid", "Put your photos into collages", icon, icon, "Install",
                "market://details?id=com.example.photogrid", "Tools"));
        ads.add(new LocalAd("Music Box", "Play the songs on your phone", icon, icon, "Install",
                "market://details?id=com.example.musicbox", "Music & Audio"));
    }

    /** iconUrl and imageUrl are "drawable://<resource id>" or a local file path or file:// URL; category is the store category that a wall's tabs sort by. */
    public final String title, body, iconUrl, imageUrl, callToAction, url, category;

    public LocalAd(String title, String body, String iconUrl, String imageUrl, String callToAction, String url, String category) {
        this.title = title;
        this.body = body;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.callToAction = callToAction;
        this.url = url;
        this.category = category;
    }

    /** Up to n ads for one load; none when loading is switched to fail. */
    public static List<LocalAd> take(int n) {
        if (failNext > 0) {
            failNext--;
            return new ArrayList<LocalAd>();
        }
        return fail ? new ArrayList<LocalAd>() : new ArrayList<LocalAd>(ads.subList(0, Math.min(n, ads.size())));
    }

    /** Runs a listener callback later on the main thread, as an SDK answers a load. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A tap on v opens the ad's page, then runs the SDK's click callback. */
    public void bindClick(View v, Runnable clicked) {
        v.setOnClickListener(x -> {
            x.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            clicked.run();
        });
    }

    /** The picture behind an icon or image URL. */
    public static Drawable drawable(Context c, String url) {
        return url.startsWith("drawable://") ? c.getDrawable(Integer.parseInt(url.substring(11)))
                : Drawable.createFromPath(Uri.parse(url).getPath());
    }
}
