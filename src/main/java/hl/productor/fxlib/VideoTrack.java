/*
 * Composes one video frame from time-ranged nodes onto GL render targets. trackNodes are scanned
 * in order, and the first one covering the requested time renders into three scene and three
 * transition targets and returns which scene target holds its result. canvasNodes then draw over
 * that target, and a layer-9 node is drawn last into a separately sized merge target.
 * getOutputFrame hands out the texture of whichever target ended up current. Most list changes and
 * rendering lock on the instance, but addCanvas, getTrack, setViewSize and sortCanvasNodes do not.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import com.obsavel.videoeditor.export.FxManager;
import hl.productor.render.VideoRenderView;
import com.obsavel.videoeditor.tool.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements Finishable 
{
  public static  String TAG = "VideoTrack";

  /**
   * effectNodes are only removed or cleared in this class; canvasNodes are the overlays;
   * trackNodes are the clips searched by time.
   */
  Vector<FxNode>   effectNodes;
  Vector<FxNode>   canvasNodes;
  Vector<FxNode>   trackNodes;

  /**
   * Target holding the latest composed frame; null until the first successful renderFrame, and
   * left unchanged when a frame finds no covering track.
   */
  RenderTarget       currentBuffer;
  RenderTarget [] sceneBuffers;
  RenderTarget [] transitionBuffers;

  RenderTarget   mergeBuffer;
  RenderTarget   outputBuffer;
  RenderTarget   lastBuffer;
  
  Vector<RenderTarget> bufferList;
  
  FxFrame      frameHolder;
  RectMesh        canvasSize;
  
  int             viewWidth;
  int             viewHeight;

  /**
   * Running bounds of the added tracks; 10000 and 0 are the starting values that the first
   * addTrack replaces, unless its start is above 10000.
   */
  float           minStart;
  float           maxEnd;
  
  boolean finished = false;

  GlShaderProgram pipeline;
  RectMesh        textureSize;

  LayerOrderComparator  layerComparator;
  
  /**
   * Orders render targets by ascending counter.
   */
  class LayerOrderComparator implements Comparator
  {
    @Override
    public int compare(Object obj1,Object obj2){
        return compare((RenderTarget)obj1,(RenderTarget)obj2);
    }
        
    public int compare(RenderTarget buffer1, RenderTarget buffer2)
    {
      return (buffer1.counter - buffer2.counter);
    }
  };

  /**
   * Orders nodes by ascending layer; Collections.sort is stable, so nodes on the same layer keep
   * their insertion order.
   */
  private Comparator<FxNode> nodeComparator = new Comparator<FxNode>() 
  {   
      public int compare(FxNode o1, FxNode o2)   
      {    
        return compareNodes(o1, o2);
      }   
      public int compareNodes(FxNode fxnode1, FxNode fxnode2)
      {
         return fxnode1.layer < fxnode2.layer ? -1 : 
         fxnode1.layer == fxnode2.layer ? 0 : 1; 
      }
  };

  public VideoTrack()
  {
    frameHolder = new FxFrame();
    effectNodes  = new Vector<FxNode>();
    canvasNodes  = new Vector<FxNode>();
    trackNodes   = new Vector<FxNode>();
    bufferList  = new Vector<RenderTarget>();
    
    currentBuffer     = null;
    sceneBuffers      = new RenderTarget[3];
    transitionBuffers = new RenderTarget[3];
    mergeBuffer       = new RenderTarget();
    lastBuffer        = null;
    outputBuffer      = new RenderTarget();
    
    sceneBuffers[0] = new RenderTarget();
    sceneBuffers[1] = new RenderTarget();
    sceneBuffers[2] = new RenderTarget();
    
    transitionBuffers[0] = new RenderTarget();
    transitionBuffers[1] = new RenderTarget();
    transitionBuffers[2] = new RenderTarget();
    
    viewWidth       = 0;
    viewHeight      = 0;
    canvasSize      = new RectMesh(2.0f, 2.0f);
    minStart        = 10000;
    maxEnd          = 0;
    finished        = false;

    pipeline        = new GlShaderProgram();
    textureSize     = new RectMesh(2.0f, 2.0f);
    layerComparator = new LayerOrderComparator();
  }
  
  /**
   * Identity comparison, the same as Object.equals.
   */
  @Override
  public boolean equals(Object obj) 
  {
    return super.equals(obj);
  }

  public void clearTracks()
  {
    synchronized (this) {
      if (trackNodes != null)
        trackNodes.clear();
    }
  }

  // remove effectNodes of specific layer
  public void removeEffectNodes(int layer){
    synchronized (this) {
      if (effectNodes != null){
        // The layer is mapped through FxManager.getFxCategoryIndex before matching, and the loop
        // runs backwards so each removal shifts only entries already checked.
        int takCount = effectNodes.size();
        int indexCategory = FxManager.getFxCategoryIndex(layer);
        for(int i = takCount - 1; i >= 0; i--){
          if(effectNodes.get(i).getLayer() == indexCategory){
            effectNodes.remove(i);
          }
        }
      }
    }
  }
  
  // remove canvasNode of specific layer
  public void removeCanvasNodes(int layer){
    synchronized (this) {
      if (canvasNodes != null){
        // Same backward, category-mapped removal as removeEffectNodes, applied to canvasNodes.
        int takCount = canvasNodes.size();
        int indexCategory = FxManager.getFxCategoryIndex(layer);
        for(int i = takCount - 1; i >= 0; i--){
          if(canvasNodes.get(i).getLayer() == indexCategory){
            canvasNodes.remove(i);
          }
        }
      }
    }
  }

 
  /**
   * Empties all three lists and restores the time bounds; render targets, view size and the
   * finished flag are left as they are.
   */
  public void reset()
  {
    synchronized (this) {
      effectNodes.clear();
      trackNodes.clear();
      canvasNodes.clear();
      
      minStart      = 10000;
      maxEnd        = 0;
    }
  }

  public float getMaxEnd()
  {
    return maxEnd;
  }
  
  /**
   * Not synchronized. Only layer-8 nodes are de-duplicated: one is skipped when an existing node
   * has the same start, end and the very same source reference. The list size is returned in both
   * cases, so callers cannot tell a skip from an add.
   */
  public int addCanvas(FxNode node) 
  {
    FxNode fxnode = null; 
    for (int i = 0; i < canvasNodes.size(); i++) 
    {
      fxnode = canvasNodes.get(i);
      if(node.layer == 8 && fxnode.startTime == node.startTime 
          &&  fxnode.endTime == node.endTime  && fxnode.source ==  node.source ) 
      {
        Logger.logDebug(TAG, "AddCanvas FxNodeBase has existed~");
        return canvasNodes.size();
      }
    }
    
    canvasNodes.add(node);
    return canvasNodes.size();
  }
  
  /**
   * Widens the time bounds with each node: adding [2, 5] and then [0, 3] leaves minStart 0 and
   * maxEnd 5.
   */
  public int addTrack(FxNode node) 
  {
    synchronized (this) {
      trackNodes.add(node);
      int size = trackNodes.size();
      minStart = Math.min(node.getStartTime(), minStart);
      maxEnd   = Math.max(node.getEndTime(), maxEnd);
      return size;
    }
  }


  public void applyTextureLevel(Context context, int index) 
  {
    synchronized (this) {
      int size = trackNodes.size();
      for(int i = 0; i < size; i++)
      {
        FxNode fxNode = trackNodes.get(i);
        
        // For any index other than -1, every track gets the fx that FxManager.getFx returns for 0;
        // -1 restores each node's own head source. The index is then passed to setOnlyShow either
        // way.
        if(index != -1)
        {
          fxNode.setSource(FxManager.getFx(context, 0));
        }
        else
        {
          fxNode.setSource(fxNode.getHead());
        }
        fxNode.setOnlyShow(index);
      }
    }
  }

  public int getTrackCount() 
  {
    synchronized (this) {
      return trackNodes.size();
    }
  }

  /**
   * Not synchronized; an index outside 0..size-1 throws from the Vector.
   */
  public FxNode getTrack(int trackIndex) 
  {
    return trackNodes.get(trackIndex);
  }
  
  public void sortCanvasNodes() {
    // Zero or one node needs no sorting; a sort failure is logged and the order left as is.
    if (canvasNodes == null || canvasNodes.size() <= 1) return;
    
    try {
      Collections.sort(canvasNodes, nodeComparator);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resizes the six scene and transition targets only; the merge target is sized per frame in
   * renderFrame.
   */
  public void setViewSize(int width, int height)
  {
    viewWidth  = width;
    viewHeight = height;

    for(int i = 0; i < sceneBuffers.length; i++)
    {
      sceneBuffers[i].setSize(width, height);
    }
    
    for(int i = 0; i < transitionBuffers.length; i++)
    {
      transitionBuffers[i].setSize(width, height);
    }
  }

  /**
   * Nodes covering time go to before and the rest to after; both vectors are appended to, not
   * cleared, and a failure part way leaves them partly filled.
   */
  public void splitByTime(float time, Vector<FxNode> before,Vector<FxNode> after) 
  {
    synchronized (this) {
    try
    {
     for (int i = 0; i < trackNodes.size(); i++)
     {
        FxNode fxnode = trackNodes.get(i);
        if (fxnode.containsTime(time)) 
        {
          before.add(fxnode);
        } 
        else
        {
          after.add(fxnode);
        }
     }
    }catch (Exception e){
      e.printStackTrace();
      Logger.logInfo("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
    }
    }
  }
  
  public void renderFrame(float time) 
  {
    // Each of the six targets is bound, cleared and unbound first, so content from an earlier
    // frame cannot show through where this frame draws nothing.
    synchronized (this) {
      //make sure all buffers are clean
      sceneBuffers[0].applyViewport(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      sceneBuffers[0].unbind();
      
      sceneBuffers[1].applyViewport(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      sceneBuffers[1].unbind();
      
      sceneBuffers[2].applyViewport(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      sceneBuffers[2].unbind();
   
   
      transitionBuffers[0].applyViewport(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      transitionBuffers[0].unbind();
      
      transitionBuffers[1].applyViewport(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      transitionBuffers[1].unbind();
      
      transitionBuffers[2].applyViewport(false);
      GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
      transitionBuffers[2].unbind();
      
      //Render scene...
      FxNode fxNode = null;
      int resultIndex = -1;
      // Only the first track covering the time renders; it returns the index (0 to 2) of the scene
      // target holding its result, and a negative index means nothing was produced.
      for (int i = 0; i < trackNodes.size(); i++)
      {
        fxNode = trackNodes.get(i);
        if (fxNode.containsTime(time)) 
        {
          if(i == 1)
          {
           Logger.logInfo("", "TRANSITION--IN VIDEOTRACK");
          }
          resultIndex = fxNode.renderWithTargets(time, 
              sceneBuffers[0], sceneBuffers[1], sceneBuffers[2],
              transitionBuffers[0],transitionBuffers[1],transitionBuffers[2]);
          if(fxNode.isActive() == true)
          { 
            Logger.logInfo("", "Image--trans+++++++++++++++++++++++++++");
          }
          break;
        } 
      }
      // With no result the method returns early, so currentBuffer and the output frame stay those
      // of the previous frame.
      if(resultIndex < 0)
      {
        return;
      }
      
      // Canvas nodes draw straight into the result target in list order, which sortCanvasNodes
      // makes ascending by layer.
      sceneBuffers[resultIndex].applyViewport(false);
      //Render special effects
      FxNode watermark = null;
      for (int i = 0; i < canvasNodes.size(); i++) 
      {
        fxNode = canvasNodes.get(i);
        if (fxNode.containsTime(time)) 
        {                 
          // A layer-9 node is held back to draw last; if several cover the time, the last in the
          // list wins.
          if(fxNode.layer != 9) 
          {
            // layers 7, 4, 3 and 11 are skipped when preview effects are turned off
            if(FxConfig.skipPreviewEffects == false ||
                (fxNode.layer != 7 && fxNode.layer != 4 && fxNode.layer != 3 && fxNode.layer != 11)) 
            {
              fxNode.render(time);
            }
          } 
          else if(fxNode.layer == 9) 
          {
            watermark = fxNode;
          }
        }
      }
   
      sceneBuffers[resultIndex].unbind();
      currentBuffer = sceneBuffers[resultIndex];
      
      if(watermark != null) 
      {
        int watermarkWidth = VideoRenderView.outputVideoWidth;
        int watermarkHeight = VideoRenderView.outputVideoHeight;
        
        // The merge size starts from the output video size; when its short side is under 512, the
        // long side is set to 512 and the short side scaled to keep the aspect ratio. Example:
        // 640x360 becomes 512x288 and 360x640 becomes 288x512, while 1920x1080 stays unchanged.
        if(watermarkWidth >= watermarkHeight && watermarkHeight < 512) 
        {
          int fps = (int)(watermarkHeight / (float)watermarkWidth * 512);
          watermarkWidth = 512;
          watermarkHeight = fps;
        } 
        else if(watermarkWidth < watermarkHeight && watermarkWidth < 512) 
        {
          int fps = (int)(watermarkWidth / (float)watermarkHeight * 512);
          watermarkHeight = 512;
          watermarkWidth = fps;
        }
        
        mergeBuffer.setSize(watermarkWidth, watermarkHeight);
        mergeBuffer.applyViewport(false);
          pipeline.updateTargetSize();
              
          // Copies the composed frame into the merge target with the pipeline's full-target quad,
          // then disables the pipeline before the watermark node draws over the copy.
          pipeline.bindTextureId(0, currentBuffer.getTexId());
          canvasSize.draw();
          
          pipeline.disable();
          watermark.render(time);
          
          mergeBuffer.unbind();
          // From here the merge target, at its own size, is what getOutputFrame returns.
          currentBuffer = mergeBuffer;
      }
    }
  }
  
  public FxFrame getOutputFrame() 
  {
    // Before any frame is composed, the first scene target is returned.
    if(currentBuffer == null) 
    {
      currentBuffer = sceneBuffers[0];
    } 
    return currentBuffer.getTextureObj();
  }


  @Override
  public void markFinished() 
  {
    // Only sets the flag; nothing here stops rendering or frees targets.
    this.finished = true;
  }
  
  @Override
  public boolean isFinished() 
  {
    return this.finished;
  }
  
}
