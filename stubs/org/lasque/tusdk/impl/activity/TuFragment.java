// Stand-in for TuSDK's editor fragment type (the stand-in editor has no UI, so callbacks get null).
package org.lasque.tusdk.impl.activity;

public class TuFragment {
}
