/*
 * Serializable page of material-list results: a return code, the total page count, a resource URL
 * and the list of Material entries, each behind getters and setters.
 */
package com.obsavel.videoeditor.gsonentity;

import java.io.Serializable;
import java.util.ArrayList;

public class MaterialResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private int ret;
    private int totalPageNum;
    private String resource_url;
    /**
     * Null until set. getMateriallist returns this same list object, not a copy.
     */
    private ArrayList<Material> materiallist;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getResource_url() {
        return resource_url;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public void setTotalPageNum(int totalPageNum) {
        this.totalPageNum = totalPageNum;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }

    public void setMateriallist(ArrayList<Material> materiallist) {
        this.materiallist = materiallist;
    }

    @Override
    public String toString() {
        return null;
    }
}
