/*
 * Chooses the label for an ad. In debuggable builds, or when ad names are not hidden, it returns
 * the channel name plus its name title; otherwise it returns the title, or "" when the title is
 * null or empty.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.AppPrefs;
import com.obsavel.videoeditor.activity.Tools;

public class AdUtil
{

    private final static boolean isShowAdName = false;

    public static String showAdNametitle (Context context, String title, String name,
            String nametitle)
    {
        if (Tools.isDebuggable(context) || !AppPrefs.isAdNameHidden(context))
        {
            // For one literal name, only the text after the last underscore is kept, so "x_12"
            // gives "12"; with no underscore the whole title remains.
            return name + "==" + (name.equals("facebook")?nametitle.substring(nametitle.lastIndexOf("_")+1, nametitle.length()):nametitle);
        } else
        {
            if (null == title || title.equals(""))
            {
                return "";
            } else
            {
                return title;
            }
        }
    }

}
