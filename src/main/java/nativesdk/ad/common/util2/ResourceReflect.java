/*
 * Reflection helpers: one reads a resource id from a generated R class by type and name, the other
 * swaps a View's vertical scrollbar thumb through private framework fields. Both print the stack
 * traces of the reflection failures they catch and carry on without throwing those.
 */
package nativesdk.ad.common.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResourceReflect {
    /**
     * Returns 0 when the R class, the type or the field is missing. Example: pkgName "a.b", type
     * "color", name "x" loads a.b.R, picks its nested class a.b.R$color and returns that class's
     * static int x.
     */
    public static int findResourceId(String pkgName, String type, String name) {
        int id = 0;
        Class cls = null;

        try {
            Class rClass = Class.forName(pkgName + ".R");
            Class[] allResClass = rClass.getClasses();

            for(int i = 0; i < allResClass.length; ++i) {
                // Binary names of nested classes use '$', so index 1 is the simple type name such
                // as "layout".
                if(allResClass[i].getName().split("\\$")[1].equals(type)) {
                    cls = allResClass[i];
                    break;
                }
            }

            if(cls != null) {
                Field field = cls.getField(name);
                // The field is static, so the object passed to getInt is ignored.
                id = field.getInt(cls);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    // Replaces the vertical scrollbar thumb through the hidden View.mScrollCache field.
    public static void setScrollBarThumbDrawable(View v, int thumbResId, Context context) {
        // The chain reads View's scroll cache, then its scrollBar object, then calls that object's
        // setVerticalThumbDrawable; a caught reflection failure leaves the view's thumb unchanged.
        try {
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object mScrollCache = scrollCacheField.get(v);
            Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
            Object scrollBar = scrollBarField.get(mScrollCache);
            Method method = scrollBar.getClass().getDeclaredMethod("setVerticalThumbDrawable", new Class[]{Drawable.class});
            method.setAccessible(true);
            // The thumb resource is resolved through the application context's resources.
            Drawable d = context.getApplicationContext().getResources().getDrawable(thumbResId);
            method.invoke(scrollBar, d);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }
}
