/*
 * Holds a flat set of remotely supplied settings, built from one JSON object by parse and turned
 * back into JSON by toJson under the same short keys, so a stored string can be restored as an
 * instance. parse reads each key into one field: plain optInt and optString reads fall back to 0
 * or an empty string when a key is absent, while a later group checked with has() gets explicit
 * fallbacks. The reset methods put single fields to fixed values, which often differ from what
 * parse gives for a missing key. Two nested classes carry derived data: TimeRange holds the first
 * two numbers of the "crtime" array, and WakeUpTarget entries are decoded from stored JSON text on
 * each call to getWakeUpTargets.
 */
package com.ralnorio.common.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralnorio.common.core.Constants;
import com.ralnorio.common.log.Logger;

/**
 * 该类用于保存配置信息
 */

public final class RemoteConfig {

    /**
     * Read from "reqc"; a missing key leaves 0, while resetRequestCount puts 1.
     */
    private int requestCount;
    
    /**
     * Declared long but parse reads it with optInt, so it only ever gets an int-sized value from
     * JSON; resetAppSetting puts 6*60*60*1000 = 21,600,000.
     */
    private long appSetting;
    
    /**
     * Also read with optInt into a long; the reset value 36*60*60*1000 = 129,600,000 still fits in
     * int, so the int arithmetic in resetOfcTime does not wrap.
     */
    private long ofcTime;
    
    /**
     * Read with optString, so a missing "jtset" gives an empty string rather than null.
     */
    private String jtSet;
    
    private int retryFreqCap;
    
    /**
     * Filled from "ifc" and written back by toJson; it is changed otherwise only by the deprecated
     * reset, which puts 0.
     */
    private int interFreqCap;
    
    private int requestNum;
    
    private int retryFreqFirst;
    
    /**
     * The four values come from "rft0" to "rft3"; their reset values are 86,400,000, 86,400,000,
     * 3,600,000 and 10,000.
     */
    private int retryTime0;
    private int retryTime1;
    private int retryTime2;
    private int retryTime3;
    /**
     * Read from "offset1"; resetTimeOffset1 puts 1000.
     */
    private int timeOffset1;
    
    private int ifRetryFreq;
    
    private int optionFlag;
    
    private int aaValue;
    
    /**
     * Kept as the decimal text of the int read from "power1", so an absent key gives "0"; toJson
     * converts it back with toInt.
     */
    private String powerLevel1;
    
    private String powerLevel2;
    
    /**
     * Read with optLong, so values beyond int range survive, unlike appSetting and ofcTime.
     */
    private long updateTime;
    
    private int nopNum;
    
    private int proxy;
    
    private int retryFreqClick;
    
    private int retryLcOff;
    
    private int retryJp;
    
    private int retryRlcOff;
    
    /**
     * 创建配置的时间段
     */
    private TimeRange createTimeRange;
    
    private int retryNrs;
    
    private int retryNumCount;
    
    private int retryDconFlag;
    
    private int retryEco;
    
    private int retryBiCrb;
    
    private int retryIcou;
    
    private int retryIcrb;
    
    private int retryMoci;
    
    private int retryCds;
    
    /**
     * Read with optLong from "rfcdl"; resetRetryCdl puts 20*1000 = 20,000.
     */
    private long retryCdl;
    
    private String retryRset;
    
    private int retryFull;
    
    private int retryUus ;
    
	/**
	 * Read with optLong; resetRetryDitr puts 3,600,000.
	 */
	private long retryDitr;

	private int retryDiflr;
    
	private long retryUilkt;
	
	/**
	 * Read with optLong; its reset value of 30 days is larger than an int can hold (see
	 * resetRetryUrkt).
	 */
	private long retryUrkt;
	
	private int retryIrc;
	
	private long retrySpsti;
	
	private long retrySosti;
	
	private int retryRgs;
	
	/**
	 * Taken from "s2s" inside the nested "api" object; stays null when parse finds no such object.
	 */
	private String apiS2s ;
	
	private int appWs ;
	private int appJss ;
	
    /**
     * These three have different missing-key values in parse: "rfruchao" falls to 0, but "rfdl"
     * and "rfit" are checked with has() and fall to 1.
     */
    private int retryRuchao ;
    private int retryDl ;
    private int retryIt ;
    
    /**
     * GDPR相关	
     */
    private int gdprLevel;
    /**
     * The GDPR fields are read with has() checks; absent keys give level 1, so 0, a fixed policy
     * page address for the url, empty agree text and ia 0.
     */
    private int gdprSo;
    private String gdprUrl;
    private String gdprAgreeText;
    private int gdprIa;
    
    /**
     * An absent "appact" gives 1*60*60*1000*24 = 86,400,000, the same value resetAppAct puts.
     */
    private int appAct;
    
    private int icons;
    
    /**
     * An absent "iconid" gives 0, while resetIconId puts a fixed non-zero value.
     */
    private int iconId;
    private int iconInr;
    private int iconRc;
    
    /**
     * 唤醒相关
     */
    private int wakeUpSwitch;
    /**
     * Read with optLong from "wusp"; absent gives 0.
     */
    private long wakeUpPeriod;
    /**
     * Raw text of "wutj", not decoded until getWakeUpTargets runs; absent gives "{}", which
     * decodes to an empty list.
     */
    private String wakeUpTargetJson;
    
    /**
     * All four are read with has() checks; absent keys give 0 except rbaTimeout, which gets
     * 3*24*60*60*1000 = 259,200,000, yet each reset method below puts 0.
     */
    private int rbanEnabled;
    private int rbasValue;
    private long rbaCooldown;
    private long rbaTimeout;

    public final int getRbanEnabled() {
        return rbanEnabled;
    }


    public final void resetRbanEnabled() {
        this.rbanEnabled = 0;
    }
    
    
    public final int getRbasValue() {
        return rbasValue;
    }
    
    public final void resetRbasValue() {
    	this.rbasValue = 0;
    }

    
    public final long getRbaCooldown() {
        return rbaCooldown;
    }

    public final void resetRbaCooldown() {
    	this.rbaCooldown = 0L;
    }
    
    public final long getRbaTimeout() {
        return rbaTimeout;
    }

    /**
     * Puts 0, unlike the 259,200,000 that parse uses when "rbact" is missing.
     */
    public final void resetRbaTimeout() {
    	this.rbaTimeout = 0L;
    }
    
    public final int getRetryFull() {
        return retryFull;
    }
    

    public final void resetRetryFull() {
        // Puts 3, while a missing "rfull" in parse leaves 0.
        this.retryFull= 3;
    }

    public final int getRetryUus() {
        return retryUus;
    }
    
    public final void resetRetryUus() {
        this.retryUus= 0;
    }
    
    public final long getRetryDitr() {
        return retryDitr;
    }
    
    
    public final void resetRetryDitr() {
        // 3,600,000, the same figure as resetRetryTime2.
        this.retryDitr= 3600000L;
    }
    
    public final int getRetryDiflr() {
        return retryDiflr;
    }
    
    public final void resetRetryDiflr() {
        this.retryDiflr= 40;
    }
    
    public final int getRequestCount() {
        return requestCount;
    }


    public final void resetRequestCount() {
        this.requestCount = 1;
    }
    
    public final long getAppSetting() {
        return appSetting;
    }


    public final void resetAppSetting() {
        // The product is computed in int and then widened; 21,600,000 is far below the int limit.
        this.appSetting = 6*60*60*1000;
    }


    public final long getOfcTime() {
        return ofcTime;
    }


    public final void resetOfcTime() {
        this.ofcTime = 36*60*60*1000;
    }


    public final String getJtSet() {
        return jtSet;
    }


    public final void setJtSet(String jtSet) {
        this.jtSet = jtSet;
    }


    public final int getRetryFreqCap() {
        return retryFreqCap;
    }


    public final void resetRetryFreqCap() {
        this.retryFreqCap = 1;
    }


    @Deprecated
    public final void resetInterFreqCap() {
        this.interFreqCap = 0;
    }


    public final int getRequestNum() {
        return requestNum;
    }


    public final void resetRequestNum() {
        this.requestNum = 30;
    }


    public final int getRetryFreqFirst() {
        return retryFreqFirst;
    }


    public final void resetRetryFreqFirst() {
        // The literal 21600000 equals 6*60*60*1000, the same value resetAppSetting uses.
        this.retryFreqFirst = 21600000;
    }


    public final int getRetryTime0() {
        return retryTime0;
    }


    public final void resetRetryTime0() {
        // 1*24*60*60*1000 = 86,400,000.
        this.retryTime0 = 1*24*60*60*1000;
    }


    public final int getRetryTime1() {
        return retryTime1;
    }


    public final void resetRetryTime1() {
        this.retryTime1 = 1*24*60*60*1000;
    }


    public final int getRetryTime2() {
        return retryTime2;
    }


    public final void resetRetryTime2() {
        this.retryTime2 = 1*60*60*1000;
    }


    public final int getRetryTime3() {
        return retryTime3;
    }


    public final void resetRetryTime3() {
        this.retryTime3 = 10*1000;
    }
    
    public final void resetTimeOffset1() {
        this.timeOffset1 = 1000;
    }


    public final int getIfRetryFreq() {
        return ifRetryFreq;
    }


    public final void resetIfRetryFreq() {
        this.ifRetryFreq = 1;
    }


    public final int getOptionFlag() {
        return optionFlag;
    }


    public final void resetOptionFlag() {
        this.optionFlag = 1;
    }


    public final int getAaValue() {
        return aaValue;
    }


    public final void resetAaValue() {
        this.aaValue = 0;
    }


    public final String getPowerLevel1() {
        return powerLevel1;
    }


    /**
     * Accepts any text; toJson writes 0 for text that is not a whole number.
     */
    public final void setPowerLevel1(String powerLevel1) {
        this.powerLevel1 = powerLevel1;
    }


    public final String getPowerLevel2() {
        return powerLevel2;
    }


    public final void setPowerLevel2(String powerLevel2) {
        this.powerLevel2 = powerLevel2;
    }


    public final long getUpdateTime() {
        return updateTime;
    }

    public final void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }


    public final int getProxy() {
        return proxy;
    }


    public final void resetProxy() {
        proxy = 0;
    }


    public final int getRetryFreqClick() {
        return retryFreqClick;
    }


    public final void resetRetryFreqClick() {
        this.retryFreqClick = 0;
    }


    public final int getRetryLcOff() {
        return retryLcOff;
    }


    public final void resetRetryLcOff() {
        this.retryLcOff = 0;
    }


    public final int getRetryJp() {
        return retryJp;
    }


    public final void resetRetryJp() {
        this.retryJp = 1;
    }
    
    public final int getRetryRlcOff() {
        return retryRlcOff;
    }


    public final void resetRetryRlcOff() {
        this.retryRlcOff = 0;
    }

	/**
	 * 设置创建配置的时间段配置
	 * @param createTimeRange
	 */
	public final void setCreateTimeRange(TimeRange createTimeRange) {
		// toJson writes "crtime" only when this is non-null; parse always sets a range (0 and 0
		// when the array is missing) unless the JSON text itself fails to parse.
		this.createTimeRange = createTimeRange;
	}

	public final int getRetryNrs() {
        return retryNrs;
    }


    public final void resetRetryNrs() {
        this.retryNrs = 1;
    }


    /**
     * No reset method exists for this field, so it changes only through parse; a missing "rnct"
     * leaves 0.
     */
    public final int getRetryNumCount() {
        return retryNumCount;
    }
    

    public final int getRetryDconFlag() {
        return retryDconFlag;
    }


    public final void resetRetryDconFlag() {
        this.retryDconFlag = 1;
    }


    public final int getRetryEco() {
        return retryEco;
    }


    public final void resetRetryEco() {
        this.retryEco= 1;
    }

    public final int getRetryBiCrb() {
        return retryBiCrb;
    }


    public final void resetRetryBiCrb() {
        this.retryBiCrb = 2;
    }


    public final int getRetryIcou() {
        return retryIcou;
    }


    public final void resetRetryIcou() {
        this.retryIcou=1;
    }


    public final int getRetryIcrb() {
        return retryIcrb;
    }


    public final void resetRetryIcrb() {
        this.retryIcrb = 2;
    }


    public final int getRetryMoci() {
        return retryMoci;
    }


    public final void resetRetryMoci() {
        this.retryMoci = 10000;
    }


    public final long getRetryUilkt() {
        return retryUilkt;
    }


    public final void resetRetryUilkt() {
        // 24*60*60*1000 = 86,400,000, computed in int.
        this.retryUilkt = 24*60*60*1000;
    }
    
    
    public final long getRetryUrkt() {
        return retryUrkt;
    }


    public final void resetRetryUrkt() {
        // The cast to long must come first: 30*24*60*60*1000 is 2,592,000,000, above the int
        // maximum of 2,147,483,647, so all-int arithmetic would wrap to -1,702,967,296.
        this.retryUrkt = ((long) 30)*24*60*60*1000;
    }
    
    
    public final int getRetryIrc() {
        return retryIrc;
    }


    public final void resetRetryIrc() {
        this.retryIrc = 0;
    }
    
    public final long getRetrySpsti() {
        return retrySpsti;
    }


    public final void resetRetrySpsti() {
        this.retrySpsti = 0;
    }

    
    public final long getRetrySosti() {
        return retrySosti;
    }


    public final void resetRetrySosti() {
        this.retrySosti = 0;
    }

    
    public final int getRetryRgs() {
        return retryRgs;
    }


    public final void resetRetryRgs() {
        this.retryRgs =1;
    }

    
    public final void setApiS2s(String apiS2s) {
    	this.apiS2s=apiS2s;
    }
    
    
    public final int getAppWs() {
    	return this.appWs;
    }


    public final void resetAppWs() {
        this.appWs =0;
    }
    
    public final void resetAppJss() {
        this.appJss =0;
    }


    public final int getAppAct() {
		return appAct;
	}

    public final void resetAppAct() {
        // 86,400,000, matching parse's fallback for a missing "appact".
        this.appAct =24*60*60*1000;
    }


	/**
     * 返回唤醒开关
     * @return 唤醒开关
     */
    public final int getWakeUpSwitch() {
        return wakeUpSwitch;
    }

    /**
     * 返回唤醒策略有效周期
     * @return 唤醒策略
     */
    public final long getWakeUpPeriod() {
        return wakeUpPeriod;
    }

    /**
     * One entry decoded by getWakeUpTargets from a list item that has all of "pkg", "type" and
     * "name"; a plain mutable holder.
     */
    public static final class WakeUpTarget {

        private String targetPackageName;
        private int targetType;
        private String name;


        public final String getTargetPackageName() {
            return targetPackageName;
        }

        public final void setTargetPackageName(String targetPackageName) {
            this.targetPackageName = targetPackageName;
        }

        public final int getTargetType() {
            return targetType;
        }

        public final void setTargetType(int targetType) {
            this.targetType = targetType;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        @Override
        public final String toString() {
            // Null string fields print as null between the quotes.
            return "WakeUpTarget{" +
                    "targetPackageName='" + targetPackageName + "\'" +
                    ", targetType=" + targetType +
                    ", name='" + name + "\'" +
                    '}';
        }
    }


    /**
     * 返回唤醒目标列表
     * @return 唤醒目标列表
     */
    public final List<WakeUpTarget> getWakeUpTargets() {
        JSONObject jobj;
        JSONObject jitem;
        JSONArray jlist;
        // A new list is built on every call, and each failure path returns it, possibly empty,
        // never null.
        List<WakeUpTarget> listTarget = new ArrayList<WakeUpTarget>();

        // Null or empty text stops here; parse's "{}" fallback passes this check and is stopped by
        // the "list" test below.
        if (TextUtils.isEmpty(wakeUpTargetJson)) {
            return listTarget;
        }

        try {
            jobj = new JSONObject(wakeUpTargetJson);

            if (!jobj.has("list")) {
                return listTarget;
            }

            // optJSONArray gives null when "list" is not an array; the length call then throws,
            // the outer catch takes it and the empty list is returned.
            jlist = jobj.optJSONArray("list");

            for (int i = 0; i < jlist.length(); i++) {
                try {
                    // getString yields JSON text both for a nested object and for a string that
                    // holds JSON, so both forms are parsed; an item that is not JSON throws and
                    // only that item is skipped, e.g. [{"pkg":"a","type":1,"name":"n"},"x"] yields
                    // one target.
                    jitem = new JSONObject(jlist.getString(i));

                    WakeUpTarget target = new WakeUpTarget();
                    // An item missing any of the three keys is dropped silently; a non-numeric
                    // "type" makes getInt throw, and the inner catch skips the item.
                    if (jitem.has("pkg") && jitem.has("type") && jitem.has("name")) {
                        target.setName(jitem.getString("name"));
                        target.setTargetPackageName(jitem.getString("pkg"));
                        target.setTargetType(jitem.getInt("type"));
                        listTarget.add(target);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return listTarget;
    }

    /**
     * 解析json为对象
     *
     * @param configJson
     */
    public static RemoteConfig parse(String configJson) {
        // The instance exists before any parsing, so it is returned even when the JSON fails.
        RemoteConfig config = new RemoteConfig();
        JSONArray jsonArray;
        try {
            // Invalid JSON throws here before any field is set, so the result keeps Java defaults:
            // 0 numbers, null strings and a null createTimeRange. The opt and has calls after this
            // point don't throw JSONException.
            JSONObject jsonObject = new JSONObject(configJson);
            config.requestCount = jsonObject.optInt("reqc");
            config.appSetting = jsonObject.optInt("appsett");
            config.ofcTime = jsonObject.optInt("ofctime");
            config.jtSet = jsonObject.optString("jtset");
            config.retryFreqCap = jsonObject.optInt("rfc");
            config.interFreqCap = jsonObject.optInt("ifc");
            config.requestNum = jsonObject.optInt("rqn");
            config.retryFreqFirst = jsonObject.optInt("rff");
            config.retryTime0 = jsonObject.optInt("rft0");
            config.retryTime1 = jsonObject.optInt("rft1");
            config.retryTime2 = jsonObject.optInt("rft2");
            config.retryTime3 = jsonObject.optInt("rft3");
            config.timeOffset1 = jsonObject.optInt("offset1");
            config.ifRetryFreq = jsonObject.optInt("ifrf");
            config.optionFlag = jsonObject.optInt("opt");
            config.aaValue = jsonObject.optInt("aa");
            config.proxy = jsonObject.optInt("proxy");
            config.retryFreqClick = jsonObject.optInt("rfcl");
            config.retryLcOff = jsonObject.optInt("rflcof");
            config.retryJp = jsonObject.optInt("rfjp");
            
            // A numeric string such as "7" is coerced by optInt to 7 before being stored as text;
            // an absent key becomes "0".
            int power1level = jsonObject.optInt("power1");
            config.powerLevel1 = power1level+"";
            
            int power2level = jsonObject.optInt("power2");
            config.powerLevel2 = power2level+"";
            
            config.updateTime = jsonObject.optLong("updateTime");
            config.nopNum  = jsonObject.optInt("nop_num");
            
            config.retryRlcOff  = jsonObject.optInt("rfrlcof");
            
            // crtime: 第一个元素为开始，第二个元素为结束
            jsonArray = jsonObject.optJSONArray("crtime");
			// Both ends start at 0. Only indexes 0 and 1 are used, and a non-numeric element gives
			// 0, e.g. [3600, 7200, 9] gives 3600 to 7200, and [5] gives 5 to 0.
			TimeRange range = new TimeRange();
			range.setCrTimeStart(0);
			range.setCrTimeEnd(0);
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					if (i == 0) {
						range.setCrTimeStart(jsonArray.optInt(i, 0));
					} else if (i == 1) {
						range.setCrTimeEnd(jsonArray.optInt(i, 0));
					}
				}
			}
			config.setCreateTimeRange(range);  
            
            config.retryNrs = jsonObject.optInt("rfnrs");
            config.retryNumCount = jsonObject.optInt("rnct");
            config.retryDconFlag = jsonObject.optInt("rfdcon");
            config.retryEco= jsonObject.optInt("rfeco");
            config.retryBiCrb= jsonObject.optInt("rfbicrb");
            config.retryIcou= jsonObject.optInt("rficou");
            config.retryIcrb= jsonObject.optInt("rficrb");
            config.retryMoci= jsonObject.optInt("rfmoci");
            config.retryCds=jsonObject.optInt("rfcds");
            config.retryCdl=jsonObject.optLong("rfcdl");
            config.retryRset=jsonObject.optString("rfrset");
            config.retryFull=jsonObject.optInt("rfull");
            config.retryUus=jsonObject.optInt("rfuus");
            config.retryDitr=jsonObject.optLong("rfditr");
            config.retryDiflr=jsonObject.optInt("rfdiflr");
            config.retryUilkt=jsonObject.optLong("rfuilkt");
            config.retryUrkt=jsonObject.optLong("rfurkt");
            config.retryIrc=jsonObject.optInt("rfirc");
            
            config.retrySpsti=jsonObject.optLong("rfspsti");
            config.retrySosti=jsonObject.optLong("rfsosti");
            config.retryRgs=jsonObject.optInt("rfrgs");
            
            JSONObject api = jsonObject.optJSONObject("api");
            if (api != null) {
                config.apiS2s = api.optString("s2s");
            }
            
            config.appWs =jsonObject.optInt("appws");
            config.appJss =jsonObject.optInt("appjss");
            
            config.retryRuchao = jsonObject.optInt("rfruchao");
            
            // From here, has() selects the fallback only when a key is absent; a present key
            // holding a non-number still goes through optInt and becomes 0, e.g. "rfdl":"yes"
            // gives 0, not 1.
            if (jsonObject.has("rfdl")){
            	config.retryDl = jsonObject.optInt("rfdl");
            }else{
            	config.retryDl = 1;
            }
            
            if (jsonObject.has("rfit")){
            	config.retryIt = jsonObject.optInt("rfit");
            } else {
            	config.retryIt = 1;
            }
            
            if (jsonObject.has("gdprlv")) {
            	config.gdprLevel = jsonObject.optInt("gdprlv");
            } else {
            	config.gdprLevel = 1;
            }
            
            if (jsonObject.has("gdprso")) {
            	config.gdprSo = jsonObject.optInt("gdprso");
            } else {
            	config.gdprSo = 0;
            }
            
            if (jsonObject.has("gdprnu")) {
            	config.gdprUrl = jsonObject.optString("gdprnu");
            } else {
            	config.gdprUrl = "http://cdn.example/gdpr/PrivacyPolicySetting.html";
            }
            
            if (jsonObject.has("gdpra")) {
            	config.gdprAgreeText = jsonObject.optString("gdpra");
            } else {
            	config.gdprAgreeText = "";
            }
            
            if (jsonObject.has("gdpria")) {
            	config.gdprIa = jsonObject.optInt("gdpria");
            } else {
            	config.gdprIa = 0;
            }
            
            if (jsonObject.has("appact")) {
                // The value is logged under tag "tt" and then read again for the assignment.
                Logger.debug("tt", "appact:"+jsonObject.optInt("appact"));
                config.appAct = jsonObject.optInt("appact");
            } else {
                config.appAct = 1*60*60*1000*24;
            }
            
            
            if (jsonObject.has("icons")) {
                config.icons = jsonObject.optInt("icons");
            } else {
                // Both "icons" and "iconrc" share the same constant fallback.
                config.icons =Constants.DEFAULT_ICON_VALUE;
            }
            
            if (jsonObject.has("iconid")) {
                config.iconId = jsonObject.optInt("iconid");
            } else {
                config.iconId =0;
            }
            
            if (jsonObject.has("iconinr")) {
                config.iconInr = jsonObject.optInt("iconinr");
            } else {
                config.iconInr =1*60*60*1000*24;
            }
            
            if (jsonObject.has("iconrc")) {
                config.iconRc = jsonObject.optInt("iconrc");
            } else {
                config.iconRc =Constants.DEFAULT_ICON_VALUE;
            }
            
            if (jsonObject.has("wus")) {
                config.wakeUpSwitch = jsonObject.optInt("wus");
            } else {
                config.wakeUpSwitch = 0;
            }

            if (jsonObject.has("wusp")) {
                config.wakeUpPeriod = jsonObject.optLong("wusp");
            } else {
                config.wakeUpPeriod = 0;
            }

            if (jsonObject.has("wutj")) {
                config.wakeUpTargetJson = jsonObject.optString("wutj");
            } else {
                // "{}" is valid JSON without a "list" key, so getWakeUpTargets returns an empty
                // list for it.
                config.wakeUpTargetJson = "{}";
            }
            
            if (jsonObject.has("rban")) {
                config.rbanEnabled = jsonObject.optInt("rban");
            } else {
                config.rbanEnabled = 0;
            }
            
            if (jsonObject.has("rbas")) {
                config.rbasValue = jsonObject.optInt("rbas");
            } else {
                config.rbasValue = 0;
            }
            
            if (jsonObject.has("rbact")) {
                config.rbaTimeout = jsonObject.optLong("rbact");
            } else {
                // 3*24*60*60*1000 = 259,200,000 fits in int before being widened to long.
                config.rbaTimeout = 3 * 24 * 60 * 60 * 1000;
            }
            
            
            if (jsonObject.has("rbacd")) {
                config.rbaCooldown = jsonObject.optLong("rbacd");
            } else {
                config.rbaCooldown = 0;
            }
            
            
        } catch (JSONException e) {
            
        }

        return config;
    }
    
    public static String toJson(RemoteConfig config) {
        // Each field is written under the key parse reads, so parse(toJson(c)) restores the
        // values; the has()-checked keys are always written, so their fallbacks don't apply on the
        // way back.
        JSONObject jo = new JSONObject();
        try {
            jo.put("reqc",config.requestCount);
            jo.put("appsett",config.appSetting);
            jo.put("ofctime",config.ofcTime);
            jo.put("jtset",config.jtSet);
            jo.put("rfc",config.retryFreqCap);
            jo.put("ifc",config.interFreqCap);
            jo.put("rqn",config.requestNum);
            jo.put("rff",config.retryFreqFirst);
            jo.put("rft0",config.retryTime0);
            jo.put("rft1",config.retryTime1);
            jo.put("rft2",config.retryTime2);
            jo.put("rft3",config.retryTime3);
            jo.put("offset1",config.timeOffset1);
            jo.put("ifrf",config.ifRetryFreq);
            jo.put("opt",config.optionFlag);
            // The text power levels are turned back into ints so "power1" and "power2" stay
            // numeric, as parse expects.
            jo.put("power1",toInt(config.powerLevel1));
            jo.put("power2",toInt(config.powerLevel2));
            jo.put("updateTime",config.updateTime);
            jo.put("aa",config.aaValue);
            jo.put("proxy",config.proxy);
            jo.put("rfcl",config.retryFreqClick);
            jo.put("rfjp",config.retryJp);
            jo.put("rflcof",config.retryLcOff);
            jo.put("nop_num",config.nopNum);
            jo.put("rfrlcof",config.retryRlcOff );
            // With a null range the key is left out, and parse then builds a 0-to-0 range instead
            // of null.
            if(config.createTimeRange!=null) {
            	JSONArray jsonArray = new JSONArray();
    			jsonArray.put(config.createTimeRange.getCrTimeStart());
    			jsonArray.put(config.createTimeRange.getCrTimeEnd());
            	jo.put("crtime",jsonArray);
            }
            
            jo.put("rfnrs",config.retryNrs );
            jo.put("rnct",config.retryNumCount  );
            jo.put("rfdcon",config.retryDconFlag  );
            jo.put("rfeco",config.retryEco );
            jo.put("rfbicrb",config.retryBiCrb );
            
            jo.put("rficou",config.retryIcou );
            jo.put("rficrb",config.retryIcrb );
            jo.put("rfmoci",config.retryMoci );
            jo.put("rfcds",config.retryCds);
            jo.put("rfcdl",config.retryCdl);
            
            jo.put("rfrset",config.retryRset);
            jo.put("rfull",config.retryFull);
            jo.put("rfuus",config.retryUus);
            jo.put("rfditr",config.retryDitr);
            jo.put("rfdiflr",config.retryDiflr);
            jo.put("rfuilkt",config.retryUilkt);
            jo.put("rfurkt",config.retryUrkt);
            jo.put("rfirc",config.retryIrc);
            jo.put("rfspsti",config.retrySpsti);
            jo.put("rfsosti",config.retrySosti );
            jo.put("rfrgs",config.retryRgs );
            
            // The "api" object is always written; with a null apiS2s, JSONObject.put drops "s2s",
            // and parse then leaves the field null again.
            JSONObject api = new JSONObject();
            api.put("s2s",config.apiS2s);
            jo.put("api", api);
            
            jo.put("appws",config.appWs);
            jo.put("appjss",config.appJss);
            
            jo.put("rfruchao",config.retryRuchao);
            jo.put("rfdl",config.retryDl);
            jo.put("rfit",config.retryIt);
            
            jo.put("gdprlv",config.gdprLevel);
            jo.put("gdprso",config.gdprSo);
            jo.put("gdprnu",config.gdprUrl);
            jo.put("gdpra",config.gdprAgreeText);
            jo.put("gdpria",config.gdprIa);
            
            jo.put("appact",config.appAct);
            jo.put("icons",config.icons);
            jo.put("iconid",config.iconId);
            jo.put("iconinr",config.iconInr);
            jo.put("iconrc",config.iconRc);
            
            jo.put("wus",config.wakeUpSwitch);
            jo.put("wusp",config.wakeUpPeriod);
            // A null wakeUpTargetJson drops "wutj" here, so a later parse falls back to "{}".
            jo.put("wutj",config.wakeUpTargetJson);
            
            jo.put("rban", config.rbanEnabled);
            jo.put("rbas", config.rbasValue);
            jo.put("rbacd", config.rbaCooldown);
            jo.put("rbact", config.rbaTimeout);
            
            
        } catch (JSONException e) {
            
        }

        return jo.toString();
    }

    /**
     * Turns power level text back into an int; Integer.parseInt throws NumberFormatException for
     * null, empty or non-integer text, so those give 0, e.g. "12" gives 12 and "1.5" gives 0.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    public final int getNopNum() {
		return nopNum;
	}

	public final void resetNopNum() {
		this.nopNum = 0;
	}


    public final int getRetryCds() {
        return retryCds;
    }


    public final void resetRetryCds() {
        // Puts 1000, while a missing "rfcds" in parse leaves 0.
        this.retryCds = 1000;
    }
    

    public final long getRetryCdl() {
        return retryCdl;
    }


    public final void resetRetryCdl() {
        // 20*1000 = 20,000, widened from int to long.
        this.retryCdl = 20*1000;
    }
    

    public final String getRetryRset() {
        return retryRset;
    }


    public final void setRetryRset(String retryRset) {
        this.retryRset= retryRset;
    }
    
    
    public final void resetRetryRuchao() {
        this.retryRuchao = 1;
    }
    
    public final int getRetryRuchao() {
        return retryRuchao;
    }


    public final int getRetryDl() {
        return retryDl;
    }


    public final void resetRetryDl() {
        this.retryDl = 1;
    }

    public final int getRetryIt() {
        return retryIt;
    }


    public final void resetRetryIt() {
        this.retryIt = 1;
	}


	public final int getGdprLevel() {
		return gdprLevel;
	}


	public final void resetGdprLevel() {
		this.gdprLevel = 1;
	}


	public final int getGdprSo() {
		return gdprSo;
	}


	public final void resetGdprSo() {
		this.gdprSo = 0;
	}


	public final String getGdprUrl() {
		return gdprUrl;
	}


	public final void setGdprUrl(String gdprUrl) {
		this.gdprUrl = gdprUrl;
	}


	public final String getGdprAgreeText() {
		return gdprAgreeText;
	}


	public final void setGdprAgreeText(String gdprAgreeText) {
		this.gdprAgreeText = gdprAgreeText;
	}


	public final int getGdprIa() {
		return gdprIa;
	}


	public final void setGdprIa(int gdprIa) {
		this.gdprIa = gdprIa;
	}

	public final int getIcons() {
		return icons;
	}
	
	public final void setIcons(int icons) {
		this.icons= icons;
	}

	public final int getIconId() {
		return iconId;
	}
	
	public final int getIconInr() {
		return iconInr;
	}


    public final void resetIconId() {
        // Puts a fixed value, while parse gives 0 for a missing "iconid".
        this.iconId = 1031247;
    }
    
    public final void resetIconInr() {
        // 1*60*60*1000*24 = 86,400,000, the same as parse's fallback for "iconinr".
        this.iconInr = 1*60*60*1000*24;
    }


	public final int getIconRc() {
		return iconRc;
	}


	public final void setIconRc(int iconRc) {
		this.iconRc = iconRc;
	}


    /**
     * 时间段配置内部类
     */
    public static final class TimeRange {
		/**
		 * Filled by parse from the first two "crtime" elements and written back as a two-element
		 * array by toJson; the values are kept as given, with no order enforced between start and
		 * end.
		 */
		private int crTimeStart;
		private int crTimeEnd;
		/**
		 * 返回时间段配置-开始
		 */
		public final int getCrTimeStart() {
			return crTimeStart;
		}
		/**
		 * 设置时间段配置-开始
		 */
		public final void setCrTimeStart(int crTimeStart) {
			this.crTimeStart = crTimeStart;
		}
		
		public final int getCrTimeEnd() {
			return crTimeEnd;
		}
		
		public final void setCrTimeEnd(int crTimeEnd) {
			this.crTimeEnd = crTimeEnd;
		}
    }
}
