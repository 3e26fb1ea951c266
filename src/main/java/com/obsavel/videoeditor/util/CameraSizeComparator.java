/*
 * Orders Camera.Size objects by width, then height: ascending by default, or descending when built
 * with sortOrder -1.
 */
package com.obsavel.videoeditor.util;

import android.hardware.Camera;

import java.util.Comparator;

public class CameraSizeComparator implements Comparator {
    private int sortOrder;

    public int compare(Object obj1, Object obj2) {
        return compareBySortOrder((Camera.Size) obj1, (Camera.Size) obj2);
    }

    public int compareWidthHeight(Camera.Size size1, Camera.Size size2) {
        // Subtraction gives the sign: 1280x720 against 1280x960 has equal widths, so the result is
        // 720 - 960 = -240 and the first size sorts earlier.
        int widthDiff = size1.width - size2.width;
        return widthDiff != 0 ? widthDiff : size1.height - size2.height;
    }

    private int compareReversed(Camera.Size size1, Camera.Size size2) {
        return compareWidthHeight(size2, size1);
    }

    public int compareBySortOrder(Camera.Size size1, Camera.Size size2) {
        // Only -1 reverses the order; the no-argument constructor leaves sortOrder at 0, and every
        // other value keeps ascending order.
        return sortOrder == -1?
                compareReversed(size1, size2): compareWidthHeight(size1, size2);
    }

    public CameraSizeComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public CameraSizeComparator() {
        super();
    }
}
