// Stand-in for the Altamob native ad listener, under its obfuscated name com.mobi.sdk.s.
package com.mobi.sdk;

import java.util.List;

public interface s {
    void onLoaded(List<a_2> ads, String placementId);

    void onError(b_2 error, String placementId);
}
