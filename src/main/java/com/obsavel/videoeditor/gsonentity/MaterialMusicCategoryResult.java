package com.obsavel.videoeditor.gsonentity;

import java.util.List;

/** Gson target of /musicClient/getMusicTypeList.htm. */
public class MaterialMusicCategoryResult {
    private List<MusicCategory> musicTypelist;

    public List<MusicCategory> getMusicTypelist() {
        return musicTypelist;
    }
}
