// Stand-in for the Mintegral SDK's wall tab setting: one tab (type 0, id 0) with the default counts and section titles.
package com.mintegral.msdk.appwall.config;

import java.util.List;

public class WallTabConfig {
    private final AdSourceConfig adSourceConfig;

    public WallTabConfig(String unitId) {
        adSourceConfig = new AdSourceConfig(unitId);
    }

    public int getType() { return 0; }
    public int getTabId() { return 0; }
    public int getMaxCount() { return 20; }
    public int getAdNum() { return 20; }
    public AdSourceConfig getAdSourceConfig() { return adSourceConfig; }
    public List<LayerTitle> getLayerTitles() { return null; }
}
