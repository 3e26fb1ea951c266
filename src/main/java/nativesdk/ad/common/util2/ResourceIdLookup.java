/*
 * Maps a resource name and type to its integer id. Every getter tests whether "acme_internal"
 * contains sourceInternal. That private field is never reassigned here, so the test always holds.
 * Ids therefore come from ResourceReflect.findResourceId reading pkgName's R class, and the
 * Resources.getIdentifier branch on the caller's own package is not reached.
 */
package nativesdk.ad.common.util2;

import android.content.Context;

public class ResourceIdLookup {
    /**
     * Only sourceInternal takes part in the getters' branch test.
     */
    private static String sourceInternal = "internal";
    private static String sourceExternal = "external";

    /**
     * pkgName names the package whose R class is searched; a missing name yields 0, as it would on
     * the getIdentifier path.
     */
    public static int getLayoutId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "layout", name):context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "string", name):context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "drawable", name):context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "id", name):context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "color", name):context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getAttrId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "attr", name):context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getDimenId(Context context, String name, String pkgName) {
        return "acme_internal".contains(sourceInternal)?ResourceReflect.findResourceId(pkgName, "dimen", name):context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }
}
