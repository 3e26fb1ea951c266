// Stand-in for the DU Ad Platform's native ad listener, under its obfuscated name com.duapps.ad.c_2.
package com.duapps.ad;

public interface c_2 {
    void onError(e_2 ad, a_2 error);

    void onAdLoaded(e_2 ad);

    void onClick(e_2 ad);
}
