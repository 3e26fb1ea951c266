// Stand-in for TuSDK's picture record: file path and rotation in degrees.
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public String path;
    public int orientation;
}
