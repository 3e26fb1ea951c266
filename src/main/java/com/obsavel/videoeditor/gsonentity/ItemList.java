/*
 * Serializable data holder for one entry of a material's item list: an id, name, version code,
 * sort value and URL behind plain getters and setters. Material keeps a list of these in its
 * itemlist field.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;

public class ItemList implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String item_name;
    private int ver_code;
    private int sort;
    private String item_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public String getItem_url() {
        return item_url;
    }

    public void setItem_url(String item_url) {
        this.item_url = item_url;
    }

}
