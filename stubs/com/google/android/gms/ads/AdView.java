// Stand-in for Google Mobile Ads' banner AdView; the code only declares fields of this type.
package com.google.android.gms.ads;

public class AdView {
}
