/*
 * Gathers device, CPU, memory, storage, screen, network and locale facts for the rest of the app,
 * mostly through static methods that query Android services, Build fields and kernel text files
 * under /proc and /sys. Several values are cached in static fields the first time they are read,
 * and later calls return the cached value without reading again. These cached values include the
 * device and Android IDs, the app version code and name, the screen sides, the CPU info array, the
 * CPU architecture number and the MAC address. CPU facts flow from readCpuInfo into getCpuName and
 * getCpuArchi, with Build.CPU_ABI and readCpuNameFromProc as fallbacks. Export numbering keeps a
 * counter in the "export" shared preferences, seeded once from the highest number found in
 * existing gallery file names.
 */
package com.obsavel.videoeditor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.tool.Logger;
import hl.productor.fxlib.GlEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 机器设备信息检测处理类<br/>
 * 处理设备信息<br/>
 * 统计本地 用于导出文件本地化个数命名<br/>
 * 获取相机最大分辨率（视频分辨率）<br/>
 */
public class DeviceUtil {

    /**
     * Log tag shared by most methods here; a few log calls pass the literal "DeviceUtil" or other
     * strings instead.
     */
    static String TAG = "DeviceUtil";
    /**
     * 普通设备信息
     */
    private static String deviceId;
	/**
	 * Filled lazily by getAndroidId; null means not read yet, so a null lookup result is asked for
	 * again on the next call.
	 */
	private static String androidId;
	private static String versionName;
	private static String cachedModel;
	private static String cachedName;
	private static String cachedCpuFreq;
	private static String cachedCpuInfo;
	/**
	 * Zero doubles as "not loaded", so if the package lookup fails it stays 0 and the next call
	 * retries.
	 */
	private static int versionCode;
	private static String macAddress;
	/**
	 * Filled together with screenLongSide by initScreenSize; 0 means the display has not been
	 * measured yet.
	 */
	private static int screenShortSide;
	private static int screenLongSide;
	/**
	 * -1 means getCpuArchNumber has not run yet; after the first call it holds the parsed digit or
	 * the fallback 6.
	 */
	private static int cpuArchiCache = -1;
	/**
	 * Shared list that scanExportFiles appends matching file names to and then returns as is.
	 */
	static List<String> matchedFileNames = new ArrayList<String>();
	/**
	 * Five slots filled by readCpuInfo: processor name, architecture family ("ARM" or "INTEL"),
	 * ARM version number, feature tag ("neon" or "atom") and core count.
	 */
	private static Object[] cpuInfoCache;

	/**
	 * 获取视频文件的缩略图 用于文件是否可以播放支持的判断
	 * 
	 * @param filePath
	 *            视频文件全路径
	 * @return true:支持视频,false:不支持视频
	 */
	public static boolean isVideoSupported(String filePath) {
		// A null path counts as unsupported without calling the decoder.
		if (filePath == null) {
			return false;
		}
		boolean isSupported = true;
		Logger.logInfo(TAG, "videoIsSupportedOrNot filePath = " + filePath);
		Bitmap bitmap = null;
		try {
			// Support is judged only by whether the platform can decode a thumbnail frame; an
			// exception and a null bitmap both end in false.
			bitmap = ThumbnailUtils.createVideoThumbnail(filePath, 1);
		} catch (Exception ex) {
			isSupported = false;
			ex.printStackTrace();
		} finally {
			if (bitmap != null) {
				Logger.logInfo(TAG, "bitmap is okay");
				// recycle the bitmap
				if (bitmap != null && !bitmap.isRecycled()) {
					// The bitmap is only a probe, so it is recycled straight away to free its
					// pixel memory.
					bitmap.recycle();
				}
			} else {
				Logger.logInfo(TAG, "bitmap is null");
				isSupported = false;
			}
		}
		return isSupported;
	}

	/**
	 * <br/>
	 * 判断是否运行在平板设备上
	 * 
	 * @param context
	 *            android上下文环境
	 * @return true :运行在平板上 false:运行在smartphone上
	 */
	public static boolean isTablet(Context context) {
		// All three tests must pass: a large or xlarge size class, a width of at least 600 dp, and
		// no phone radio.
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// Width in dp is pixels divided by density; for example, 1200 px at density 2.0 gives 600
		// dp, which just passes. The width is taken in the current orientation.
		float sWidth = width / (dm.density);
		Logger.logInfo(TAG,"width="+dm.widthPixels+"---height="+dm.heightPixels+"---density="+dm.density);
		if (large && sWidth >= 600
				&& mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			Logger.logInfo(TAG, "this is tablet!");
			return true;
		} else {
			Logger.logInfo(TAG, "this is phone!");
			return false;
		}
	}

	/**
	 * 获取设备ID
	 * 
	 * @param context
	 *            android上下文环境
	 * @return 设备ID
	 */
	public static String getDeviceId2(Context context) {
		// Cached after the first non-null answer; a null from telephony is asked for again next
		// time.
		if(deviceId==null) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		}
		return deviceId;
	}

	/**
	 * 获取设备型号
	 * 
	 * @return 设备型号
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/** Device model, brand/hardware, Android version and screen density: what decides how text pictures come out (TextImageUtil keys its cache with it). */
	public static String getDeviceInfo(Context context) {
		return getDeviceModel() + "_" + getBrandHardware() + "_" + getSdkInt() + "_" + context.getResources().getDisplayMetrics().densityDpi;
	}

    /**
     * Case-insensitive substring test of the given name against the http.agent system property;
     * for example, "abc" matches an agent containing "ABC". A null name or a null agent gives
     * false.
     */
    public static boolean isSpecialOS(String specifyOSName){
        boolean is = false;
        String agent = System.getProperty("http.agent");
        Logger.logInfo(TAG,"isSpecialOS specifyOSName:"+specifyOSName+" agent:"+ agent);
        if(agent !=null && specifyOSName != null){
            agent = agent.toUpperCase();
            specifyOSName = specifyOSName.toUpperCase();
            if(agent.contains(specifyOSName)){
                is = true;
            }
        }

        return is;
    }

	/**
	 * 获取设备型号
	 * 
	 * @return 设备型号
	 */
	public static String getBrandHardware() {
		// Brand and hardware are joined with no separator between them.
		return android.os.Build.BRAND + android.os.Build.HARDWARE;
	}

	/**
	 * 获取SDK版本号 字符表示
	 * 
	 * @return SDK版本 字符表示
	 */
	public static String getSdkVersion() {
		// String form of the API level, read from the older Build.VERSION.SDK field.
		return android.os.Build.VERSION.SDK;
	}

	/**
	 * 获取SDK版本号 数字表示 10 14 16等
	 * @return SDK版本 数字表示
	 */
	public static int getSdkInt() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * 获取ANDROID版本名字
	 * 
	 * @return 版本名字
	 */
	public static String getAndroidVersionName() {
		String androidVersion = "";
		// Maps the API level to a label; every level above 23, and any level not listed, falls
		// into the default "Android 6.0+".
		switch (android.os.Build.VERSION.SDK_INT) {
		case 1:
			androidVersion = "Android 1.0";
			break;
		case 2:
			androidVersion = "Android 1.1 Petit Four";
			break;
		case 3:
			androidVersion = "Android 1.5 Cupcake";
			break;
		case 4:
			androidVersion = "Android 1.6 Donut";
			break;
		case 5:
			androidVersion = "Android 2.0 Éclair";
			break;
		case 6:
			androidVersion = "Android 2.0.1 Éclair";
			break;
		case 7:
			androidVersion = "Android 2.1 Éclair";
			break;
		case 8:
			androidVersion = "Android 2.2 - 2.2.3 Froyo";
			break;
		case 9:
			androidVersion = "Android 2.3 - 2.3.2 Gingerbread";
			break;
		case 10:
			androidVersion = "Android 2.3.3 - 2.3.7 Gingerbread";
			break;
		case 11:
			androidVersion = "Android 3.0 Honeycomb";
			break;
		case 12:
			androidVersion = "Android 3.1 Honeycomb";
			break;
		case 13:
			androidVersion = "Android 3.2 Honeycomb";
			break;
		case 14:
			androidVersion = "4.0 - 4.0.2 Ice Cream Sandwich";
			break;
		case 15:
			androidVersion = "Android 4.0.3 - 4.0.4 Ice Cream Sandwich";
			break;
		case 16:
			androidVersion = "Android 4.1 Jelly Bean";
			break;
		case 17:
			androidVersion = "Android 4.2 Jelly Bean";
			break;
		case 18:
			androidVersion = "Android 4.3 Jelly Bean";
			break;
		case 19:
			androidVersion = "Android 4.4 KitKat";
			break;
		case 20:
			androidVersion = "Android 4.4W";
			break;
		case 21:
			androidVersion = "Android 5.0 Lollipop";
			break;
		case 22:
			androidVersion = "Android 5.1 Lollipop";
			break;
		case 23:
			androidVersion = "Android 6.0 Marshmallow";
			break;
		default:
			androidVersion = "Android 6.0+";
			break;
		}
		return androidVersion;
	}
	
	/**
	 * 获取ANDROID ID
	 * @param context 上下文
	 * @return　androidId
	 */
	public static String getAndroidId(Context context) {
		// Read once and cached; the value comes from the settings provider under the ANDROID_ID
		// key.
		if(androidId==null) {
			androidId = android.provider.Settings.System.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID); 
		}
		return androidId;
	}

	/**
	 * 获取当前应用的版本号
	 * 
	 * @param context
	 * @return 版本号
	 */
	public static int getVersionCode(Context context) {
		// Package lookup of this app's own package; the flags value 0 asks for basic info only.
		if(versionCode==0) {
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * 获取当前应用的版本名字
	 * 
	 * @param context
	 * @return 版本名字
	 */
	public static String getVersionName(Context context) {
		// Unlike getVersionCode, this catches any exception and leaves versionName null, so a
		// failed lookup is retried on the next call.
		if(versionName==null) {
			try {
			  PackageInfo info = context
					.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			  versionName = info.versionName ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}
	
	/**
	 * 将CPU频率stirng转换为带单位的string
	 * 
	 * @param freqStr
	 *            原始频率string,KHZ
	 * @return 带单位的string
	 */
	private static String formatCpuFreq(String freqStr) {
		// Input is in kHz and must not be null. For example, "800000" becomes 800.0 MHz, which is
		// below 1000, so the result is "800MHZ". "N/A" is returned unchanged.
		if (!freqStr.equalsIgnoreCase("N/A")) {

			try {
				// For example, "1512000" gives 1512.0 MHz, which is at least 1000, so it becomes
				// 1.512 GHz. That value is passed to FloatRounder.round with 1 and 4 before "GHZ"
				// is appended.
				double doubleFreq = Double.valueOf(freqStr.trim()) / 1000;
				if (doubleFreq >= 1000) {
					doubleFreq = doubleFreq / 1000;
					freqStr = String.valueOf(FloatRounder.round(doubleFreq, 1, 4)) + "GHZ";
				} else {
					freqStr = String.valueOf((int) doubleFreq)	+ "MHZ";
				}

			} catch (NumberFormatException e) {

				// Text that does not parse as a number is returned unformatted after the stack
				// trace is printed.
				e.printStackTrace();
			}

		}
		return freqStr;
	}

	/**
	 * 返回CPU的最大频率
	 * 
	 * @return CPU的最大频率
	 */
	public static String getMaxCpuFreq() {
		String result = "";
		ProcessBuilder cmd;
		try {
			// Runs cat as a child process on cpu0's maximum-frequency sysfs file and collects its
			// standard output.
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				byte[] re = new byte[24];
				// Output is read in 24-byte chunks, and each chunk is decoded with the platform
				// charset and appended; the trim before formatting drops surrounding whitespace.
				while (in.read(re) != -1) {
					result = result + new String(re);
				}
			} finally {
				// Closing the stream and destroying the process sit in finally, so the child
				// process is torn down even when a read fails.
				in.close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// When starting the process or reading fails, the result is "N/A", which formatCpuFreq
			// passes through untouched.
			result = "N/A";
		}
		return formatCpuFreq(result.trim());
	}
	
	/**
	 * 返回CPU的最大频率
	 * 
	 * @return CPU的最大频率
	 */
	public static String getMaxCpuFreqRaw() {
		// Same read as getMaxCpuFreq, but returns the raw kHz text, for example "1512000", with no
		// unit conversion.
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				byte[] re = new byte[24];
				while (in.read(re) != -1) {
					result = result + new String(re);
				}
			} finally {
				in.close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return result.trim();
	}

	/**
	 * 返回CPU的最小频率
	 * 
	 * @return CPU的最小频率
	 */
	public static String getMinCpuFreq() {
		// Same child-process read as getMaxCpuFreq, pointed at cpu0's minimum-frequency file.
		String result = "";
		ProcessBuilder cmd;
		try {
			String[] args = { "/system/bin/cat",
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq" };
			cmd = new ProcessBuilder(args);
			Process process = cmd.start();
			InputStream in = process.getInputStream();
			try {
				byte[] re = new byte[24];
				while (in.read(re) != -1) {
					result = result + new String(re);
				}
			} finally {
				in.close();
				process.destroy();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			result = "N/A";
		}
		return formatCpuFreq(result.trim());
	}

	/**
	 * 返回CPU的当前频率
	 * 
	 * @return CPU的当前频率
	 */
	public static String getCurCpuFreq() {
		// Reads the current-frequency file directly instead of through a child process; a missing
		// file leaves the "N/A" default.
		String result = "N/A";
		try {
			FileReader cpuFile = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(cpuFile);
			String text;
			try {
				// Only the first line is read, which holds the single frequency value in kHz.
				text = br.readLine();
			} finally {
				br.close();
			}
			result = text.trim();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return formatCpuFreq(result.trim());
	}

	/**
	 * 获取CPU的名字
	 * 
	 * @return CPU的名字
	 */
	@SuppressWarnings("deprecation")
	public static String getCpuAbi() {
		Logger.logInfo("DeviceUtil","Build.CPU_ABI:"+Build.CPU_ABI);
		return Build.CPU_ABI;
	}
	
	/**
	 * 获取CPU名字
	 * 
	 * @return
	 */
	public static String getCpuName() {
		// Prefers the Processor value that readCpuInfo cached in slot 0. It falls back to
		// Build.CPU_ABI, and then to "ARMv7" if both are null.
		String cpuName = null;
		
		Object[] cpuInfo = readCpuInfo();
		if (cpuInfo != null && cpuInfo[0]!=null) {
			cpuName = cpuInfo[0].toString();
		} else {
			cpuName = getCpuAbi();
		}
		
		if(cpuName == null) {
			cpuName = "ARMv7";
		}
		Logger.logInfo("DeviceUtil","DeviceUtil.getCpuName cpuName:"
				+ cpuName);
		return cpuName;
	}
	
	/**
	 * 获取CPU名字
	 * 
	 * @return
	 */
	public static String readCpuNameFromProc() {
		// Reads only the first line of /proc/cpuinfo and splits it once at the first colon
		// followed by whitespace.
		String cpuName = null;
		try{
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			String text;
			try {
				text = br.readLine();
			} finally {
				br.close();
			}
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
				Logger.logInfo("DeviceUtil","DeviceUtil getCpuName[" + i + "]=" + array[i]);
			}
			// For example, "Processor : ARMv7 Processor rev 1 (v7l)" yields "ARMv7 Processor rev 1
			// (v7l)". A first line without such a colon gives a one-element array, and the
			// resulting exception turns into null.
			cpuName = array[1];
		} catch (Exception e) {
			e.printStackTrace();
			cpuName = null;
		}
		return cpuName;
	}

	/**
	 * 获取CPU系列
	 * 
	 * @return
	 */
	public static String getCpuArchi() {
		String cpuArchiName = null;
		
		// An ABI containing ARM or X86 in any case, such as "armeabi-v7a", is returned unchanged
		// and no files are read.
		cpuArchiName = getCpuAbi();
		//如果CPU名字中包含ARM X86字样 就直接使用
		if(cpuArchiName != null && (cpuArchiName.toUpperCase().contains("ARM")||cpuArchiName.toUpperCase().contains("X86"))){
			
		}else{
			try
			{

				// Slot 1 of the CPU info holds "ARM" or "INTEL", depending on which /proc/cpuinfo
				// lines were seen.
				Object[] cpuInfo = readCpuInfo();
				if (cpuInfo != null && cpuInfo[1]!=null) {
					cpuArchiName = cpuInfo[1].toString();
				}
				
				// When there is still no ARM in the name, the first /proc/cpuinfo value is used,
				// but only if it starts with "ARM".
				if(cpuArchiName == null || !cpuArchiName.toUpperCase().contains("ARM")){
				    String cpuText = readCpuNameFromProc();
				    if(cpuText != null && cpuText.startsWith("ARM")){
				    	cpuArchiName = cpuText;
				    }
					
				}
				
			
			}catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// A last default so callers get a non-null value.
			if(cpuArchiName == null){
				cpuArchiName = "ARM";
			}
		}
		
		
		Logger.logInfo(
				"DeviceUtil", "DeviceUtil.getCpuArchi cpuArchiName:" + cpuArchiName);
		return cpuArchiName;
	}

	/**
	 * Parses /proc/cpuinfo once into the five-slot cpuInfoCache; slots for lines that never appear
	 * stay null.
	 */
	public static Object[] readCpuInfo() {
		
		if(cpuInfoCache != null){
			return cpuInfoCache;
		}else{
			// The array is allocated before the file is read, so even after a failed read this
			// array stays cached and later calls return it without reading the file again.
			cpuInfoCache=new Object[5];//name,archi,vfp version,feature,count
		}
		
		try{
			InputStream is=new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir=new InputStreamReader(is);
			BufferedReader in=new BufferedReader(ir);

			// The core count starts at 0 so that the comparison below has an Integer to unbox.
			cpuInfoCache[4]=0;
			try{   
				
				while(true){
					String line=in.readLine();
					Logger.logInfo("getCpuArchitecture", line);
					if(line==null)
						break;
					// The line is split on every colon, so only lines with exactly one colon are
					// parsed and all others are skipped.
					String[] pair=line.split(":");
					if(pair.length!=2)
						continue;
					String key=pair[0].trim();
					String val=pair[1].trim();
					// This exact-case match on "Processor" with a capital P is separate from the
					// lowercase "processor" index lines handled further down.
					if(key.compareTo("Processor")==0){
						//ARM v series detection
						String temp="";
						int index=-1;
						try{
							//sample line:
							//Processor       : ARMv1 rev 0 (v7l)
							//detects double and triple-digit ARM versions
							index=val.indexOf("ARMv")+4;

							// Collects the digits that follow "ARMv"; for example, "ARMv7
							// Processor rev 3 (v7l)" starts at index 4 and gives 7. If "ARMv" is
							// absent, the start is index 3.
							for(int i=index;i<val.length();i++){
								String x=""+val.charAt(i);
								if(!x.matches("\\d"))
									break;
								temp+=x;
							}
							// When no digits were collected, parseInt("") throws and the catch
							// stores 0 as the ARM version.
							cpuInfoCache[2]=Integer.parseInt(temp);
						}catch(Exception err){
							cpuInfoCache[2]=0;
							err.printStackTrace();
						}
						// Any Processor line sets the name and the "ARM" family, overwriting
						// values from earlier lines.
						cpuInfoCache[0]=val;
						cpuInfoCache[1]="ARM";
					}else if(key.compareToIgnoreCase("Features")==0){
						// A Features line containing "neon" marks slot 3; a later Intel model name
						// line overwrites it with "atom".
						if(val.contains("neon"))
							cpuInfoCache[3]="neon";
					}else if(key.compareToIgnoreCase("model name")==0){
						//for laptops
						if(val.contains("Intel")){
							cpuInfoCache[1]="INTEL";
							//atom was selected so as to have the lowest common denominator
							//although there is so much difference in performance between 
							//athlon and atom, in general, athlon is faster but can draw
							//more power than an atom so for mobile devices, atom will 
							//be a much better choice than the vastly powerful desktop cousins
							cpuInfoCache[3]="atom";
						}
						
					}else if(key.compareTo("processor")==0){
						//the text after : is usually a 0-based index of the processor
						int _cpuCount=0;
						try{
							// Each processor index N counts as N+1 cores and slot 4 keeps the
							// maximum; for example, indexes 0 through 3 give 4.
							_cpuCount = Integer.parseInt(val);
							//more robust just in case the numbering doesn't start from 0
							_cpuCount+=1;
							if(_cpuCount>(Integer)cpuInfoCache[4])
								cpuInfoCache[4]=_cpuCount;
						}catch(Exception err){
							err.printStackTrace();
						}
					}
				}
			}finally{
				// The reader chain is closed in finally, so the file is released even when a parse
				// step throws.
				in.close();
				ir.close();
				is.close();
			}
		}catch(Exception x){
			x.printStackTrace();
			
		}
		
		for(int i=0;i<cpuInfoCache.length;i++){
			Logger.logInfo("DeviceUtil", "DeviceUtil getCpuArchitecture["+i+"]="+cpuInfoCache[i]);
		}
		return cpuInfoCache;
	}

	/**
	 * 获取CPU核心个数
	 * 
	 * @return
	 */
	public static int getCpuCoreCount() {

		// Pattern.matches must match the whole name, so only cpu0 through cpu9 count; cpu10 and
		// above, and entries such as cpufreq, are excluded.
		class CpuDirFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				} else
					return false;
			}
		}

		try {
			File can = new File("/sys/devices/system/cpu/");
			CpuDirFilter filter = new CpuDirFilter();
			File[] list = can.listFiles(filter);
			// An unreadable directory, where listFiles returns null, gives 0, while an exception
			// gives 1.
			if (list != null)
				return list.length;
			else
				return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * 获取Android product设备名称
	 * 
	 * @return android product设备名称
	 */
	public static String getProduct() {
		return android.os.Build.PRODUCT;
	}

	/**
	 * 获取当前可用物理内存大小
	 * 
	 * @param context
	 *            上下文环境
	 * @return 当前可用物理内存大小
	 */
	public static long getAvailMemory(Context context) {
		// Returns the available system memory in bytes, as the activity manager reports it.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	
	/**
	 * 获取当前可用物理内存大小 单位GB
	 * @param context 上下文环境
	 * @return 单位GB 如1.02
	 */
	public static String getAvailMemoryText(Context context) {
		// Passes the byte count with a divisor of 1073741824 (1024 cubed), so the text is in GB.
		return FileUtil.formatSize(getAvailMemory(context), 1073741824L);
	}

	/**
	 * 获取总物理内存大小
	 * 
	 * @param context
	 * @return 物理内存总大小
	 */
	public static long getTotalMemory(Context context) {
		try {

			// The first line of /proc/meminfo looks like "MemTotal: 2048000 kB". Splitting on
			// whitespace puts the kB count in array[1], and 2048000 * 1024 gives 2097152000 bytes.
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String text = br.readLine();
			String[] array = text.split("\\s+");
			for (String string : array) {
				// The whole first line is used as the log tag, and each token is logged as the
				// message.
				Logger.logInfo(text, string + "\t");
			}
			long total = Long.valueOf(array[1]) * 1024;
			br.close();
			return total;
		} catch (Exception e) {
			// Any read or parse failure reports 0 bytes.
			return 0;
		}
	}

	/**
	 * 获取总物理内存大小 单位GB
	 * 
	 * @param context
	 * @return
	 */
	public static String getTotalMemoryText(Context context) {
		// Same GB conversion as getAvailMemoryText, applied to the meminfo total.
		return FileUtil.formatSize(getTotalMemory(context), 1073741824L);
	}

	/**
	 * 获取内部存储 总大小和可用大小
	 * 
	 * @return
	 */
	public static long[] getDataStorageInfo() {
		// Slot 0 holds the data partition's total size and slot 1 its available size, both in
		// bytes.
		long[] storageInfo = new long[2];
		long totalDataStorage = getDataStorageTotal();
		storageInfo[0] = totalDataStorage;

		File file = Environment.getDataDirectory();
		StatFs statfs = new StatFs(file.getPath());
		// 可用空间
		long nAvailableCount = (long) statfs.getBlockSize()
				* statfs.getAvailableBlocks();
		storageInfo[1] = nAvailableCount;
		return storageInfo;
	}

	/**
	 * 获取内部存储 总大小
	 * 
	 * @return
	 */
	public static long getDataStorageTotal() {
		File file = Environment.getDataDirectory();
		StatFs statfs = new StatFs(file.getPath());
		// 每个block的SIZE
		long nBlocSize = statfs.getBlockSize();
		// BLOCK总数
		long nTotalBlocks = statfs.getBlockCount();
		// nBlocSize is already a long, so the product is computed in 64 bits.
		long nTotalStorage = nBlocSize * nTotalBlocks;
		return nTotalStorage;
	}

	/**
	 * 获取SDCARD可用存储大小和sd卡的总大小
	 * 
	 * @return SDCard可用大小和sd卡总大小
	 */
	public static long[] getExternalStorageInfo() {
		String status = Environment.getExternalStorageState();
		File path = null;
		long[] esInfo = new long[2];// sd卡容量 和sd卡可用空间
		// When external storage is not mounted, both slots stay 0.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			// 取得sdcard文件路径
			path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			// 获取SDCard上每个block的SIZE
			long nBlocSize = statfs.getBlockSize();
			// 获取SDCard上BLOCK总数
			long nTotalBlocks = statfs.getBlockCount();
			// 获取SDCard上可用的block数目
			long nAvailableBlock = statfs.getAvailableBlocks();
			// 计算总容量
			esInfo[0] = nTotalBlocks * nBlocSize;
			esInfo[1] = nAvailableBlock * nBlocSize;
		}
		return esInfo;
	}

	/**
	 * 制作设备硬件信息字符串 邮件发送到效果推广邮箱
	 * 
	 * @param act
	 *            分享界面上下文
	 * @return 硬件信息字符串
	 */
	public static String buildDeviceReport(final Activity act) {
		// Storage sizes are formatted before the try, so a failed package lookup still reads
		// storage but returns an empty string.
		long[] dis = DeviceUtil.getDataStorageInfo();
		String dis_text_total = android.text.format.Formatter.formatFileSize(
				act, dis[0]);
		String dis_text_available = android.text.format.Formatter
				.formatFileSize(act, dis[1]);
		long[] sdis = DeviceUtil.getExternalStorageInfo();
		String sis_text_total = android.text.format.Formatter.formatFileSize(
				act, sdis[0]);
		String sis_text_available = android.text.format.Formatter
				.formatFileSize(act, sdis[1]);
		String mess = "";
		try {
			PackageInfo localPackageInfo = act.getPackageManager()
					.getPackageInfo(act.getApplication().getPackageName(), 0);
			mess += "\n\n--------------------------------------------\n";
			mess += "App Version:" + localPackageInfo.versionName + "\n";
			mess += "Android Version:" + android.os.Build.VERSION.RELEASE
					+"\n";
			mess += "Device Model:" + android.os.Build.BRAND
					+"-"+ DeviceUtil.getDeviceModel() + "\n";
			// Screen sizes come from VideoEditorApplication's static fields as they stand at call
			// time.
			mess += "Device Width:" + VideoEditorApplication.screenWidth + "\n";
			mess += "Device Height:" + VideoEditorApplication.screenHeight + "\n";
			// This may be the first call that triggers readCpuInfo's parse of /proc/cpuinfo.
			mess += "Device CPU:" + DeviceUtil.getCpuName() + "\n";
			// Renderer and GL version names are read from GlEnvironment's static fields as they
			// are at call time.
			mess += "Device GPU:" + GlEnvironment.rendererName + "  "
					+ GlEnvironment.versionName + "\n";
			mess += "Device Capacity:" + dis_text_total + "\n";
			mess += "Device Avaliable:" + dis_text_available + "\n";
			mess += "Device Capacity(SD Card):" + sis_text_total + "\n";
			mess += "Device Avaliable(SD Card):" + sis_text_available + "\n";
			mess += "--------------------------------------------\n";
			mess += act.getString(R.string.email_report_tail);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mess;
	}

	/**
	 * 获得屏幕长边大小
	 * 
	 * @param mContext
	 *            上下文环境
	 * @return 屏幕长边大小
	 */
	public static int getScreenLongSide(Context mContext) {
		// Measures on first use; a stored 0 means not yet measured.
		if(screenLongSide == 0){
			initScreenSize(mContext);
		}
		return screenLongSide;
	}

	/**
	 * 获取短边大小
	 * @param context 上下文环境
	 * @return 短边大小
	 */
	public static int getScreenShortSide(Context context) {
		if(screenShortSide == 0){
			initScreenSize(context);
		}

		return screenShortSide;
	}
	
	/**
	 * Sorts the default display's width and height into long and short sides, so portrait
	 * 1080x1920 and landscape 1920x1080 both give long 1920 and short 1080.
	 */
	public static void initScreenSize(Context context)
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (width < height) {
			screenLongSide = height;
			screenShortSide = width;
		} else {
			screenLongSide = width;
			screenShortSide = height;
		}
	}

	/**
	 * 获取CPU信息
	 * 
	 * @return CPU信息（架构序号）
	 */
	public static int getCpuArchNumber() {
		// Parses only once; any later call returns the cached digit.
		if(cpuArchiCache != -1) {
			return cpuArchiCache;
		}
		try {

			InputStream is = new FileInputStream("/proc/cpuinfo");
			InputStreamReader ir = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(ir);

			String line;
			boolean hasNeon = false;
			
			try {
				parseLineLoop:
				while ((line = br.readLine()) != null) {
					String[] pair = line.split(":");
					
					// The neon test runs on every line before the colon check, so it only sees
					// Features lines that come before the CPU architecture line.
					if(line.indexOf("neon") > 0) {
						hasNeon = true;
					}

					if (pair.length != 2)
						continue;

					String key = pair[0].trim();
					String val = pair[1].trim();

					//ARM  v series detection
					if (key.compareToIgnoreCase("CPU architecture") == 0) {
						// Only the first character is parsed; for example, "7" gives 7, while a
						// non-digit first character throws and ends at the fallback 6.
						cpuArchiCache = Integer.parseInt(val.substring(0, 1));
						
						// Without neon seen so far, the result is forced to 6 whatever digit was
						// parsed.
						if(!hasNeon) {
							// 不支持 neon 时按 6 处理
							cpuArchiCache = 6;
						}
						
						// Parsing stops at the first CPU architecture line, so later lines are
						// never read.
						break parseLineLoop;
					}

				}
			} finally {
				br.close();
				ir.close();
				is.close();
				// The finally block turns "no CPU architecture line found" into 6, and it also
				// runs before the outer catch when parseInt throws.
				if(cpuArchiCache == -1) {
					cpuArchiCache = 6;
				}
			}

		} catch (Exception e) {
			//默认为6
			cpuArchiCache = 6;
		}
		
		return cpuArchiCache;

	}

	/**
	 * wifi 是否已连接
	 * @param context 上下文环境
	 * @return true:已连接 false:未连接
	 */
	public static boolean isWifiConnected(Context context) {  
        // A null context or a missing connectivity service gives false.
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                                .getSystemService(Context.CONNECTIVITY_SERVICE);  
            if (mConnectivityManager != null) {  
                NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();  
                if (mNetworkInfo != null) {  
                    for (int i = 0; i < mNetworkInfo.length; i++) {  
                        // Matches on the type name "WIFI" across all networks, not just the active
                        // one.
                        if (mNetworkInfo[i].getTypeName().equals("WIFI") && mNetworkInfo[i].isConnected()) {  
                            return true;  
                        }  
                    }  
                }  
            }  
        }  
        return false;  
    }	
	
	/**
	 * Looks only at the active network and reports availability, which is not the same test as
	 * being connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
	    if (context != null) {
	        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
	        if (networkinfo != null) {
	            return networkinfo.isAvailable();
	        }
	    }
	    return false;
	}
	
	/** 
     * 获得网络状态 
     * @param context 
     * @return 
     */  
    public static String getNetworkInfo(Context context) {  
        // Builds three newline-ended lines: operator name, network type and phone type. A null
        // context gives an empty string.
        String strNetworkType = "";  
        if (context == null) {  
            return strNetworkType;  
        }  
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(  
                                            Context.TELEPHONY_SERVICE);  
        String operator = telephonyManager.getNetworkOperatorName();  
        if (operator!= null && operator.length() != 0) {  
            strNetworkType += "opName:" + operator + "\n";  
        }else {  
            strNetworkType += "opName:noSimCard\n";  
        }  
          
        String netType;
        // A connected Wi-Fi network wins; the cellular type is only read when Wi-Fi is not
        // connected.
        if (isWifiConnected(context)) {  
            netType = "wifi";
        } else {  
            int networkType = telephonyManager.getNetworkType();  
            switch (networkType) {  
            case TelephonyManager.NETWORK_TYPE_GPRS:  
                netType = "GPRS";  
                break;  
            case TelephonyManager.NETWORK_TYPE_EDGE:  
                netType = "EDGE";  
                break;  
            case TelephonyManager.NETWORK_TYPE_UMTS:  
                netType = "UMTS";  
                break;  
            case TelephonyManager.NETWORK_TYPE_HSDPA:  
                netType = "HSDPA";  
                break;  
            case TelephonyManager.NETWORK_TYPE_HSUPA:  
                netType = "HSUPA";  
                break;  
            case TelephonyManager.NETWORK_TYPE_HSPA:  
                netType = "HSPA";  
                break;  
            case TelephonyManager.NETWORK_TYPE_CDMA:  
                netType = "CDMA";  
                break;  
            case TelephonyManager.NETWORK_TYPE_EVDO_0:  
                netType = "EVDO0";  
                break;  
            case TelephonyManager.NETWORK_TYPE_EVDO_A:  
                netType = "EVDOA";  
                break;  
            case TelephonyManager.NETWORK_TYPE_1xRTT:  
                netType = "1xRTT";  
                break;  
            case TelephonyManager.NETWORK_TYPE_IDEN:  
                netType = "IDEN";  
                break;  
            // Cellular types not listed here fall into "unknow".
            default:  
                netType = "unknow";  
                break;  
            }  
        }  
          
        strNetworkType += "netWork type:" + netType + "\n";  
        int phoneType = telephonyManager.getPhoneType();  
        switch (phoneType) {  
        case TelephonyManager.PHONE_TYPE_GSM:  
            strNetworkType += "phone type:" + "GSM" + "\n";  
            break;  
        case TelephonyManager.PHONE_TYPE_CDMA:  
            strNetworkType += "phone type:" + "CDMA" + "\n";  
            break;  
        default:  
            strNetworkType += "phone type:" + "unknow" + "\n";  
        }  
        return strNetworkType;  
    }
    

	public static String getLocaleName(){
		// Fills VideoEditorApplication.language on first use, as in "zh-CN". While that field is
		// non-empty, a later system locale change is not picked up.
		if(TextUtils.isEmpty(VideoEditorApplication.language)) {
			Configuration config = VideoEditorApplication.getInstance().getResources().getConfiguration();
			Locale mLocale = config.locale;
			return VideoEditorApplication.language=mLocale.getLanguage() + "-"+ mLocale.getCountry();
		}
		return VideoEditorApplication.language;
	}
	
	/**
	 * 获取当前的locale name用户有两层需求，第一是视频的本地题名title需要用，第二是统计用户所用的locale 系统语言是那种
	 * @param
	 * @return 返回的形式为zh-CN，zh-TW or en-US.
	 */
	public static String getLocale(Context context) {
		// Computed fresh on every call. A null context falls back to the application instance, and
		// on an exception the cached VideoEditorApplication.language is returned.
		try {
			if (context == null) {
				Configuration config = VideoEditorApplication.getInstance().getResources().getConfiguration();
				Locale mLocale = config.locale;
				return mLocale.getLanguage() + "-" + mLocale.getCountry();
			} else {
				Configuration config = context.getResources().getConfiguration();
				Locale mLocale = config.locale;
				return mLocale.getLanguage() + "-" + mLocale.getCountry();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return VideoEditorApplication.language;
		}
	}
	
	/**
	 * Language code only, without the country part, for example "zh".
	 */
	public static String getLanguage() {
		Configuration config = VideoEditorApplication.getInstance().getResources().getConfiguration();
		Locale mLocale = config.locale;
		return mLocale.getLanguage();
	}

	/**
	 * 用于记录导出计数
	 * 
	 * @param context
	 */

	public static void recordExportCount(Context context) {
		// A null context does nothing; otherwise exactly one of three branches writes the counter
		// before commit.
		if (context == null) {
			return;
		}
		SharedPreferences exportCountSp = context.getSharedPreferences(
				"export", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = exportCountSp.edit();
		int shareIdCount;
		List<String> ss;
		int startCount = 0;
		// The gallery is scanned only while no counter has been stored yet.
		if (!exportCountSp.contains("export_LocalVideo_count")) {
			ss = scanExportFiles(context);
			startCount = parseMaxExportIndex(ss);
		}
		// No stored counter and no numbered file found: the first export gets 1.
		if (!exportCountSp.contains("export_LocalVideo_count")
				&& startCount == 0) {
			// 第一次导出
			shareIdCount = 1;
			editor.putInt("export_LocalVideo_count", shareIdCount);
		} else if (!exportCountSp.contains("export_LocalVideo_count")
				&& startCount != 0) {
			// Seeds the counter from existing files; for example, files numbered 3 and 7 store 8.
			shareIdCount = startCount + 1;
			editor.putInt("export_LocalVideo_count", shareIdCount);
		} else if (exportCountSp.contains("export_LocalVideo_count")) {
			// A counter already exists, so it is simply incremented.
			rshareIfo(exportCountSp, editor);
		}
		// commit writes synchronously, so the new value can be read back as soon as this returns.
		editor.commit();

	}

	private static void rshareIfo(SharedPreferences exportCountSp,
			SharedPreferences.Editor editor) {
		int shareIdCount;
		// The default of -1 only applies if the key is missing here, in which case the stored
		// value becomes 0.
		shareIdCount = (exportCountSp.getInt("export_LocalVideo_count", -1)) + 1;
		editor.putInt("export_LocalVideo_count", shareIdCount);
	}

	private static int parseMaxExportIndex(List<String> ss) {
		// A null or empty list gives 0, which the caller reads as "no numbered exports".
		if (ss == null || ss.size() == 0) {
			return 0;
		}
		int maxIndex = 0;
		for (int i = 0; i < ss.size(); i++) {
			String name = (String) ss.get(i);
			// Takes the text between the first 第 and the first 部; for example, a name containing
			// 第12部 gives 12.
			int startnumber = name.indexOf("第") + 1;
			int endnumber = name.indexOf("部") + 0;
			if (startnumber > 0 && endnumber > startnumber) {
				String currentStr = name.substring(startnumber, endnumber);
				int currentIndex = 0;
				try {
					// A non-numeric middle part is ignored and counts as 0.
					currentIndex = Integer.valueOf(currentStr);
				} catch (Exception e) {
				}
				if (maxIndex < currentIndex) {
					maxIndex = currentIndex;
				}
			}
		}
		return maxIndex;
	}

	private static List<String> scanExportFiles(final Context context) {
		// The directory comes from GalleryPaths mode 3. listFiles is called only for its filter's
		// side effect, and the array it returns is ignored.
		final File dir = new File(GalleryPaths.getGalleryDirForMode(3));
		dir.listFiles(new java.io.FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				// A name must contain a dot and the marker for the current locale. Only zh-CN and
				// zh-TW have a marker, so every other locale collects nothing.
				if (name.indexOf('.') != -1) {
					if (getLocale(context).equals("zh-CN")
							&& name.contains("乐秀")) {
						matchedFileNames.add(name);
						return true;
					} else if (getLocale(context).equals("zh-TW")
							&& name.contains("樂秀")) {
						matchedFileNames.add(name);
						return true;
					}
				}
				return false;
			}
		});
		return matchedFileNames;
	}

	/**
	 * 获取导出条目
	 * @param context 上下文环境
	 * @return 导出条目数，即导出第几部
	 */
	public static int getExportCount(Context context) {
		// 取得相应的值，如果没有该值，说明还未写入，用默认值
		SharedPreferences sp = context.getSharedPreferences("export",
				Context.MODE_PRIVATE);
		// Read-only: returns the stored counter, or 1 when none exists, which matches what
		// recordExportCount stores first when no numbered files are found.
		if (sp.contains("export_LocalVideo_count")) {
			return sp.getInt("export_LocalVideo_count", -1);
		} else {
			// 第一次导出是1开始计数
			return 1;
		}
	}

	/**
	 * 获取应用包名信息
	 * 
	 * @param context
	 *            上下文环境
	 * @return 应用包名信息
	 */
	public static String getPackageName2(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
			String packname = info.packageName;
			// An empty package name is replaced by the fixed fallback, the same value returned on
			// any exception.
			if(packname == null || packname.length() == 0){
				return "com.obsavel.flickmomentlite";
			}
			return packname;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "com.obsavel.flickmomentlite";
	}

	/**
	 * check if the device has camera.
	 * 
	 */
	public static boolean hasCamera(Context context) {
		PackageManager pm = context.getPackageManager();
		// Checks the package manager's "android.hardware.camera" system feature rather than
		// opening the device.
		if (pm.hasSystemFeature("android.hardware.camera")) {
			return true;
		}
		return false;
	}

	public static Camera openCamera() {
		Camera camera = null;
		try {
			// Any failure while opening gives null; a caller that gets a camera back owns it and
			// must release it.
			camera = Camera.open();
		} catch (Exception e) {
		}
		return camera;
	}

	/**
	 * 获取支持的最大分辨率 默认为屏幕宽高
	 * 
	 * @return 返回数组{video_width,video_height, whether to support the camera parameters video size}
	 */
	public static int[] getCameraVideoSize() {
		// Five slots: width, height, a flag that is 1 when the camera lists video sizes, and two
		// slots left at 0. Width and height start at the screen size.
		int[] vSize = { VideoEditorApplication.screenWidth,
				VideoEditorApplication.screenHeight, 0, 0, 0 };
		if (hasCamera(VideoEditorApplication.getInstance())) {
			Camera mCamera = openCamera();
			if (mCamera != null) {
				try {
					Camera.Parameters myParam = mCamera.getParameters();
					List<Camera.Size> videoSizeList = myParam
							.getSupportedVideoSizes();
					if (videoSizeList != null && videoSizeList.size() != 0) {
						vSize[2] = 1;
					} else {
						// When no video sizes are listed, the flag stays 0 and preview sizes are
						// used instead.
						videoSizeList = myParam.getSupportedPreviewSizes();
					}
					if (videoSizeList != null && videoSizeList.size() > 0) {
						// The sizes are sorted with CameraSizeComparator(-1), and the first entry
						// after sorting becomes the width and height.
						Collections.sort(videoSizeList,
								new CameraSizeComparator(-1));
						vSize[0] = videoSizeList.get(0).width;
						vSize[1] = videoSizeList.get(0).height;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The camera is released in finally, so it is freed even when reading its
					// parameters throws.
					mCamera.release();
				}
			}
		}
		return vSize;
	}

	public static String getMacAddress2() {
		// Cached once non-empty; a null or empty address is looked up again on the next call.
		if(macAddress==null||macAddress.equals(""))
		{
			WifiManager wifi = (WifiManager) VideoEditorApplication.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress = info.getMacAddress();
		}
		return macAddress ;
	}
}
