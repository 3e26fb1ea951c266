// Stand-in for the Bralavo/MP ad SDK's campaign (obfuscated name com.ralnorio.common.e.a_2): the SDK's AdModel, whose three
// download tracking URLs the in-app browser sets under short names.
package com.ralnorio.common.e;

import com.ralnorio.common.entity.AdModel;

public class a_2 extends AdModel {
    public void k(String downloadStartTracking) { setDownloadStartTrack(downloadStartTracking); }
    public void l(String downloadFinishTracking) { setDownloadEndTrack(downloadFinishTracking); }
    public void m(String downloadInstallTracking) { setInstallTrack(downloadInstallTracking); }
}
