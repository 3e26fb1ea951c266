// Stand-in for the Mintegral SDK's wall layer title (a section heading the server may rename).
package com.mintegral.msdk.appwall.config;

public class LayerTitle {
    private String layer, title;

    public String getLayer() { return layer; }
    public String getTitle() { return title; }
}
