/*
 * Holds process-wide render, export and UI settings as mutable static fields that other code reads
 * and writes directly, with no locking or validation. A few methods add rules: the save flag is
 * only readable or writable in a debuggable build, and the cache version only accepts positive
 * values. The picture size helper derives its value from the device class and the screen size, and
 * the preview quality helper from a display flag.
 */
package hl.productor.fxlib;

import android.content.Context;

import com.obsavel.device.DeviceInfo;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;

public class FxConfig 
{
  public static boolean enableVignette      = false;
  public static boolean isTablet            = false;
  public static boolean enableAudioFade     = false;
  public static boolean enableBlur          = true;
  public static boolean enableBeautify      = false;
  public static boolean enableShadow        = true;
  
  public static boolean enableRecording     = false;
  public static boolean useHighBitrate      = false;
  public static boolean useSoftwareEncoder  = false;
  public static boolean keepAspectRatio     = false;
  public static boolean enableStabilizer    = false;
  public static boolean enableEdgeDetect    = true;
  public static boolean enableEmboss        = true;

  public static boolean enableRotateLock    = false;
  public static boolean enableWatermark     = false;
  public static boolean enableTransitionCache = false;
  
  public static boolean enableEffectChain   = false;
  public static boolean enableBlit          = false;
  public static boolean enableMirror        = false;
  public static boolean useSoftwareRender   = false;
  public static boolean enableVolumeEnv     = false;
  
  /**
   * Starts true, so low-end behaviour applies until some other code clears it.
   */
  public static boolean isLowEnd            = true;             
  
  public static boolean enableCache         = true;
  public static boolean useLegacy           = false;
  /**
   * Copied from useLegacy once, when the class initialises; later writes to useLegacy do not
   * change it.
   */
  public static boolean useLegacyCopy       = useLegacy;
  
  public static boolean enableFadeIn        = true;
  public static boolean enableEncoding      = false;
  public static boolean enableLut           = false;
  public static boolean enableNoise         = true;
  public static boolean enableAntialias     = true;
  public static boolean enableRetain        = true;
  public static boolean enableDenoise       = true;
  public static boolean enableSharpen       = true;
  public static boolean enableSmoothing     = true;

  public static boolean enableGpuRender     = true;
  public static boolean enableSlowMotion    = false;
  public static boolean enableSticker       = false;
  public static boolean enableHardwareDecode= false;
  public static boolean skipPreviewEffects  = false;
  public static boolean debugMode           = false;
  public static boolean isPreview           = false;
  public static boolean isDebugBuild        = false;
  public static boolean enableLogging       = false;
  public static boolean hwEncodeLargeSupported = false;
  public static boolean audioMuxStarted     = false;
  public static int clearColorMode          = 2;
  public static int backgroundColor         = 0xFF000000;   // colour of clearColorMode: white for 1, black for 2 and 3
  public static boolean checkSupportLater   = false;        // test a video's support only when it is over maxTexture*
  public static boolean independentVolume   = false;        // off: a new sound takes the video volume of the first one
  public static int freeMaxShortSide        = 1080;         // largest short side of a video for free users
  
  public static int maxLayers       =   9;
  public static int defaultQuality  =   50;
  public static int cacheLevel      =   0;
  /**
   * Both sides are 1088, which is 68 × 16, the nearest multiple of 16 above 1080.
   */
  public static int paddedHeight    = 1088;
  public static int paddedWidth     = 1088;
  public static int thumbWidth      =  480;
  public static int thumbHeight     =  480;
  public static int smallHeight     =  360;
  public static int textureCount    =    2;
  
  public static int previewHeightSd   = 720;
  public static int previewHeightHd   = 1280;
  public static int previewHeightFhd  = 1920;
  
  public static int cacheWidth            = 2176;
  public static int cacheHeight           = 3840;
  /**
   * 2176 and 3840 are both multiples of 16 (136 × 16 and 240 × 16), as are the matching cache
   * sizes above.
   */
  public static int maxTextureWidth       = 2176;
  public static int maxTextureHeight      = 3840;
  
  public static int minBitrate            = 0;
  public static int maxBitrate            = 0;  
  public static float zoomFactor          = 1.1f;
  public static float subtitleFontSize    = 18f;
  public static float captionFontSize     = 23f;
  public static float stickerSize         = 40f;
  public static float headerFontSize      = 55f;
  public static float footerFontSize      = 23f;
  public static float titleFontSize       = 40f;
  public static float labelFontSize       = 36f;
  public static float scaleX              = 0;
  public static float scaleY              = 0;
  public static float alphaScale          = 0;
  public static int   frameSkipCount      =   0;
  
  public static int defaultRotation   = -1;
  public static int effectIndex       = 0;
  public static float defaultFps      = 30f;
  public static int lutSize           = 256;
  public static int bitmapWidth   = 0;
  public static int bitmapHeight  = 0;

  public static int threadCount         = 3;
  /**
   * Only changed through setCacheVersion, which rejects values below 1, so it stays positive.
   */
  private static int cacheVersion       = 1;
  /**
   * Defaults to true, but isSaveEnabled hides it outside debuggable builds.
   */
  private static boolean enableSaving   = true;
  
  public static int keyPrimary          = 1211250229;
  public static int keySecondary        = 1330664787;
  
  /**
   * Ignored unless the app is debuggable, so a release build keeps the internal default of true
   * while isSaveEnabled still reports false.
   */
  public static void setSaveEnabled(Context context, boolean enabled)
  {
    if(Tools.isDebuggable(context))
    {
      enableSaving = enabled;
    } 
  }

  /**
   * Always false in a non-debuggable build, whatever enableSaving holds; in a debuggable build it
   * returns the flag, which is true until setSaveEnabled changes it.
   */
  public static boolean isSaveEnabled(Context context)
  {
    if(Tools.isDebuggable(context))
    {
      return enableSaving;
    }
    else
    {
      return false;
    }
  }
  
  // non-positive versions are ignored
  public static void setCacheVersion(int version)
  {
    if(version > 0)
    {
      cacheVersion = version;
    }
  }
   
  // how many decoded images the preview keeps; fewer while the backup (background) view renders
  public static int getImageCacheSize(boolean isBackupMode)
  {
    return isBackupMode ? 3 : 6;
  }

  public static int getCacheVersion()
  {
    return cacheVersion;
  }
  
  /**
   * True only when DeviceInfo reports debugging enabled for the context; there is no other path to
   * true.
   */
  public static boolean hasPermission(Context context)
  {
    if(DeviceInfo.isDebugEnabled(context))
    {
      return true;
    }

    return false;
  }

  /**
   * Starts from a device-class size, then caps it by the screen: the width by the longer screen
   * side, the height by the shorter. High-res and mid devices give 1920 wide and 1080 high,
   * low-res devices 1280 and 720. Example: a low-res device with a 720x1280 screen gets width
   * min(1280, 1280) = 1280 and height min(720, 720) = 720; a mid device with a 600x1024 screen
   * gets height min(1080, 600) = 600.
   */
  public static int getDefaultPictureMaxSize(boolean isWidth) 
  {
    final int DEFAULT_BITMAP_SIZE = 1080;
    int size = DEFAULT_BITMAP_SIZE;
    if(VideoEditorApplication.isHighResDevice()) 
    {
      if(isWidth) 
      {
        size = 1920;
      } 
    } 
    else if(VideoEditorApplication.isLowResDevice()) 
    {
      if(isWidth) 
      {
        size = 1280;
      } 
      else 
      {
        size = 720;
      }
    } 
    else 
    {
      if(isWidth) 
      {
        size = 1920;
      }
    }
    
    if(isWidth) 
    {
      int theMax = Math.max(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
      // A screen size of zero or less leaves the device-class value uncapped.
      if(theMax > 0) 
      {
        size = Math.min(size, theMax);
      }
    } 
    else 
    {
      int theMin = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
      if(theMin > 0) 
      {
        size = Math.min(size, theMin);
      }
    }
    Logger.logInfo(null, "FxConfig.getDefaultCachePictrueMaxWH  isWidth:" + isWidth + " size:" + size);
    return size;
  }
  
  //默认输出视频质量标识
  public static int getVideoRateControlId() {
    // Reads the id through VideoEditorPrefs with the application instance and 0 as arguments, logs
    // it and returns it unchanged.
    int rateControlId = com.obsavel.videoeditor.tool.VideoEditorPrefs.getRateControlId(VideoEditorApplication.getInstance(), 0);
    Logger.logInfo("FxConfig", "getVideoRateControlId videoRateControlId:" + rateControlId);
    return rateControlId;
  }
  
  
  
  /**
   * 默认缩略图质量
   */
  public static int getDefaultPreviewSize(boolean isFastDisplay) {
    // Returns 50 normally and 5 when isFastDisplay is set, so fast display asks for a tenth of the
    // normal value.
    int previewSize = 50;
    if (isFastDisplay) {
      previewSize = 5;
    }

    return previewSize;
  }
}
