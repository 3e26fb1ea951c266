package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

/** An online music category (Gson target of musicTypelist); old_code is the ver_code seen last time. */
public class MusicCategory implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }
}
