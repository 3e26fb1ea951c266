/*
 * Drives a native rendering device, loaded from the MobileFXV2 library, from a render loop. run
 * creates the device in the pixel format of FxFrame.pixelFormat; then each pass idles while there
 * is no surface or the view is paused, switches the native surface after setSurface, and draws one
 * frame through the view's FxRender. In output mode the frame goes into the view's buffer with no
 * pacing; otherwise it is swapped to screen and the loop sleeps to match the view's FPS.
 * runOffline blocks its caller until the loop has left its surface, using the volatile frameDone
 * and offline flags.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;
import android.view.Surface;

import com.obsavel.videoeditor.tool.Logger;

import java.nio.ByteBuffer;

public class HLRenderThread implements Runnable 
{
  String  logTag        = "HLRenderThread";
  /**
   * Static and shared by all instances: the surface the native side is bound to; null lets the
   * next flagged surface be rebound.
   */
  static  Surface currentSurface = null;
          GraphicsView view = null;
          Surface surface = null;
          
          /**
           * Size last passed to onSurfaceChanged; resetting it to 0 makes the next frame report
           * its size again.
           */
          int     surfaceWidth    = 1;
          int     surfaceHeight   = 1;
          
          boolean ready = false;
          boolean running = true;
          boolean initialized = false;
          /**
           * Volatile because the render loop and the caller of runOffline both use these two
           * flags.
           */
          volatile boolean offline = false;
          volatile boolean frameDone = false;
   
  static  boolean surfaceChanged = false;
  static  int sleepIntervalMs = 20;

  /**
   * Loads the native library when the class initialises, before any native method can be called.
   */
  static 
  {
    Logger.logInfo("HLRenderThread", "Load OpenGLES2 lib");
    System.loadLibrary("MobileFXV2");
  }

  public HLRenderThread(GraphicsView view) 
  {
    this.view = view;
  }
  
  public void setView(GraphicsView view)
  {
    Logger.logInfo(logTag, "setView = " + view);
    this.view = view;
  }
  
  private void resetSize()
  {
    surfaceWidth = 0;
    surfaceHeight = 0;
  }
  
  /**
   * First waits until the loop finishes a frame (or the view is gone or paused), then sets offline
   * and keeps clearing surface and calling setMode(999) every millisecond. The loop sees the null
   * surface, goes idle and clears offline, which ends the wait; the size is then reset so the next
   * frame calls onSurfaceChanged.
   */
  public void runOffline()
  {
    while(frameDone == false && view != null && view.isPaused() == false)
    {
      try 
      {
        Thread.sleep(1);
      } 
      catch (InterruptedException e) 
      {
        e.printStackTrace();
      }
    }
    
    surface = null;
    offline = true;
    Logger.logInfo(logTag, "Beging offline.");
    while(offline == true)
    {
      this.setMode(999);
      surface = null;
      
      try 
      {
        Thread.sleep(1);
      } 
      catch (InterruptedException e) 
      {
        e.printStackTrace();
      }
    }

    resetSize();
    Logger.logInfo(logTag, "offline quit.");
  }

  /**
   * Only records the surface and raises the shared flag; the render thread does the native switch
   * on its next pass, and only if the surface differs from currentSurface.
   */
  public void setSurface(Surface surf)
  {
    this.surface = surf;
    surfaceChanged = true;
  }
  
  public native void  resize(int width, int height);

  public native void  setMode(int mode);
  
  public native void  setOutputBuffer(ByteBuffer buffer);
  
  public native void  beginOutput();
  
  public native int   createGraphicsRGB565();
  
  public native int   createGraphicsRGBA8888();
  
  public native void  changeSurface(Surface surf);

  public native void  swapBuffers();

  public native void  freeGraphics();

  public native void  endOutput();
  
  public native void  makeCurrent();
  
  public static native int   detectGraphicsPerformance();
  
  public static native int   queryValue(int key);

  /**
   * Nulling the bound surface lets a later setSurface with the same Surface still trigger
   * changeSurface.
   */
  public static void clearSurface()
  {
    HLRenderThread.currentSurface = null;
  }
  
  /**
   * Raises the flag only; unless the held surface differs from currentSurface, no switch happens.
   */
  public static void requestSurfaceChange() 
  {
    surfaceChanged = true;
  }

  @Override
  public void run()
  {
    Logger.logInfo(logTag, "start render---------------------------------------");
    if(view == null) 
    {
      Logger.logError(logTag, "view is null!!!");
      return;
    }
    
    if(surface == null) 
    {
      Logger.logError(logTag, "surface is null!!!");
      return;
    }
    
    FxRender render = (FxRender)view.getRenderer();
    if(render == null) 
    {
      Logger.logError(logTag, "renderer of view is null!!!");
      return;
    }
    
    int ret = 0;
    // Format 1 creates an RGB565 device and 2 an RGBA8888 one; a non-zero result means creation
    // failed and the thread ends.
    switch(FxFrame.pixelFormat)
    {
      case 1:
        ret = createGraphicsRGB565();
        break;
      case 2:
        ret = createGraphicsRGBA8888();
        break;
    }
    
    if(ret != 0) 
    {
      Logger.logError(logTag, "to create graphics device is failed!");
      return;
    }
    
    // Clearing the bound surface makes the surface set through setSurface get bound by
    // changeSurface on the first pass.
    currentSurface = null;
    render.onSurfaceCreated(null, null);
    surfaceWidth    = 0;
    surfaceHeight   = 0;
    // reSet allows one native resize per output session; renderCount counts the screen clears done
    // at the start of output.
    boolean reSet   = true;
    int renderCount = 0;
    
    while (running) 
    {      
      frameDone = false;
      boolean renderOutput = false;
      
      // make sure the surface is valid or exist
      if ( !(surface != null && (view == null || view.isPaused() != true)))  
      {
        try {
          Thread.sleep(sleepIntervalMs);
        } 
        catch (InterruptedException e) 
        {
          e.printStackTrace();
        }       
        
      // While idle, offline is cleared, which releases runOffline, and the size is reset so
      // rendering resumes with a fresh onSurfaceChanged.
      offline = false;
      resetSize();
        continue;
      }

      if (surfaceChanged && surface != null && surface != currentSurface) 
      {
        Logger.logInfo(logTag, "change surface begin");
        changeSurface(surface);
        currentSurface = surface;
        render = (FxRender)view.getRenderer();
        render.onSurfaceCreated(null, null);
        surfaceChanged = false;
        Logger.logInfo(logTag, "create new surface!");
      }

      renderOutput = ((FxRender)render).getRenderMode() == RenderMode.Output;
      // Output passes with renderCount 0 to 3, four in all, clear the screen and swap first.
      if(renderOutput == true && renderCount <= 3)
      {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        swapBuffers();
        renderCount++;
      }

      if(renderOutput == true)
      {
        setOutputBuffer(view.getBuffer());
        setMode(1);
        int nOutWidth = render.getOutWidth();
        int nOutHeight = render.getOutHeight();
        Logger.logInfo(logTag, "resize:" + nOutWidth + "x" + nOutHeight);
        // Resizes once per output session, and only after the renderer reports a non-zero output
        // size; leaving output mode sets reSet again.
        if(reSet == true && nOutWidth != 0 && nOutHeight != 0)
        {
          reSet = false;
          resize(nOutWidth, nOutHeight);
        }
      }
      else
      {
        // A view sent to the back uses the same mode 1 as output, otherwise mode 0; renderCount
        // and reSet are rearmed for the next output session.
        if(view.isToBack() == true)
        {
          setMode(1);  
        }
        else
        {
          setMode(0);
        }
        renderCount = 0;
        reSet = true;

      }

      // Frame budget from the view's FPS, e.g. 25 fps gives 40 ms; an FPS of 0 gives Infinity,
      // which the cast turns into Long.MAX_VALUE and the later clamp cuts to 500.
      long sleepDurationMs = (long) (1000.0f / view.getFPS());
      long start = System.currentTimeMillis();
      makeCurrent();
      
      if(renderOutput == true)
      {
        beginOutput();
      }

      if(renderOutput == true)
      {
        int nOutWidth = render.getOutWidth();
        int nOutHeight = render.getOutHeight();
        // onSurfaceChanged fires only when the size changes: the renderer's output size in output
        // mode, the view size otherwise.
        if (nOutWidth != surfaceWidth || nOutHeight != surfaceHeight) 
        {
          surfaceWidth  = nOutWidth;
          surfaceHeight = nOutHeight;
          render.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
        }
      }
      else
      {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width != surfaceWidth || height != surfaceHeight) 
        {
          surfaceWidth  = width;
          surfaceHeight = height;
          render.onSurfaceChanged(null, surfaceWidth, surfaceHeight);
        }
      }
      render.onDrawFrame(null);      

      if(renderOutput == true)
      {
        Logger.logInfo(logTag,".");
        endOutput();
      }

      if(renderOutput == false)
      {
        swapBuffers();

        // Subtracts the time spent rendering, e.g. a 40 ms budget minus 15 ms gives 25 ms, then
        // clamps to 1..500 ms so even a slow frame still sleeps briefly.
        sleepDurationMs = sleepDurationMs - (System.currentTimeMillis() - start);

        Logger.logInfo(logTag, "delta is caculated to be " + sleepDurationMs);
        sleepDurationMs = Math.min(Math.max(sleepDurationMs, 1), 500);
      }

      // Marks the frame complete before sleeping, which lets a waiting runOffline proceed.
      frameDone = true;

      if(renderOutput == false)
      {
        try 
        {
          Thread.sleep(sleepDurationMs);
          Logger.logInfo(logTag, "delta:" + sleepDurationMs);
        } 
        catch (InterruptedException e) 
        {
          e.printStackTrace();
        }  
      }

      Logger.logInfo(logTag, "run");
    }
    
    // Reached once running is false; offline is cleared so a runOffline waiter can return.
    freeGraphics();
    offline = false;
  }
}
