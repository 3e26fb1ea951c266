package com.obsavel.album.widget.CustomRecycleView;

/** Zoom levels of the media grid, from the largest cells (3 columns) to the smallest (8 columns). */
public enum ZoomStatus {
    STATUS_DAY, STATUS_WEEK, STATUS_MONTH, STATUS_YEAR
}
