/*
 * Draws one sticker image over the frame with blending enabled. setSources collects the path or
 * resource id, type, size, position, rotation, move keyframes and flags, and its "end" key loads a
 * still image. Each frame, updateValue lets loadSticker pick the current GIF frame, uploads the
 * bitmap when it is dirty, takes the position from the keyframe at startTime + f, scales values
 * for export or preview, and draws a quad with the sticker shader. Decoded bitmaps and GIF frame
 * lists are cached in maps keyed by resource id or by path, and only release recycles them. Screen
 * size is static, so all instances share the last size passed to setScreenSize.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.clip.TimelineClip;
import com.obsavel.videoeditor.export.GalleryPaths;
import com.obsavel.videoeditor.timeline.TimelineItem;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.StickerLoader;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;
import hl.productor.render.VideoRenderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StickerFx extends ShaderEffect {


    /**
     * Bitmap that uploadBitmap sends to bitmapTexture. It points at an entry in one of the caches,
     * so after release it may refer to a recycled bitmap.
     */
    Bitmap currentBitmap = null;
    Canvas canvas = null;
    Rect clipRect = null;
    float pendingValue = 0;

    String label = "";

    FxFrame bitmapTexture = null;
    RectMesh quad = null;
    GlShaderProgram stickerShader = null;
    GlShaderProgram blurShader = null;
    /**
     * Set whenever a source value changes, and by loadSticker on every GIF frame. setSources runs
     * loadBitmap on "end" only while it is set, and only a successful texture upload clears it.
     */
    boolean dirty = false;
    Path clipPath = null;
    /**
     * Static, so a new StickerFx changes the view size for every existing instance too.
     */
    static int screenWidth = 0;
    static int screenHeight = 0;
    String stickerType = null;

    float opacity = 0.5f;
    float rotation = 0;
    float posX = 0;
    float posY = 0;
    //每一个关键帧 包含四个值  开始时间_结束时间_x_y
    String moveStr;
    /**
     * One row per keyframe in the layout given for moveStr; null while moveStr is empty.
     */
    float[][] moveKeyframes = null;


    //width,height
    float stickerWidth = 0;
    float stickerHeight = 0;

    /**
     * startTime shifts local time when move keyframes are looked up. For resource-id GIFs,
     * startTime and endTime are also stored on the loader's item.
     */
    float startTime = 0;
    float endTime = 0;

    String stickerPath;
    int stickerResId;
    int fadeShow = 0;
    int doodleOrNot = 0;

    /**
     * The shader multiplies these by time and adds them straight to the clip-space position, where
     * the view spans 2 units, so a speed of 1.0 moves the sticker half the view per unit of time.
     */
    float speedX = 0;
    float speedY = 0;

    HashMap<Integer, Bitmap> bitmapsById = new HashMap<Integer, Bitmap>();
    HashMap<String, Bitmap> bitmapsByPath = new HashMap<String, Bitmap>();
    HashMap<String, Bitmap> unusedBitmapCache = new HashMap<String, Bitmap>();

    /**
     * Each item's children hold the decoded frames with a bitmap and a delay each, and index holds
     * the loop length; delays are compared against elapsed × 1000.
     */
    HashMap<Integer, TimelineItem> gifFramesById = new HashMap<Integer, TimelineItem>();
    HashMap<String, TimelineItem> gifFramesByPath = new HashMap<String, TimelineItem>();


    /**
     * Time passed to the latest updateValue; loadSticker reads it to choose the GIF frame.
     */
    float elapsed = 0;

    public StickerFx(int w, int h) {
        super();
        StickerFx.setScreenSize(w, h);
        quad = new RectMesh(2, 2);
        // The vertex stage scales each vertex by half the sticker size, rotates it, and offsets it
        // by (move.x, view_size.y − move.y), so y is measured from the top. It then maps pixels to
        // clip space as (p / view − 0.5) · 2; with a 1000×500 view and move (500, 250), the centre
        // lands at (0, 0). When doodleOrNot is 1, the fragment stage replaces alpha with the mean
        // alpha of the 24 other texels in a 5×5 block 0.001 apart, stretched as (a − 0.9) · 2 +
        // 0.9 and clamped to 0..1.
        stickerShader = new GlShaderProgram("" +
                "uniform float speedx;\n" +
                "uniform float speedy;\n" +
                "uniform vec2 move;\n" +
                "uniform vec2 size;\n" +
                "uniform vec2 view_size;\n" +
                "uniform float rotation;" +
                "vec2 rotate(vec2 pos,float r){\n" +
                "vec2 tuv=vec2(0,0);\n" +
                "float cs=cos(r);\n" +
                "float si=sin(r);\n" +
                "\ttuv.x=pos.x*cs-pos.y*si;\n" +
                "\ttuv.y=pos.x*si+pos.y*cs;\n" +
                "return tuv;\n" +
                "}\n" +
                "uniform int isFadeEnable;\n" +
                "varying float fadeAlpha;\n" +
                "uniform float fade_time;\n" +
                "void main(){\n" +
                "fadeAlpha = 1.0;\n" +
                "if(isFadeEnable != 0){\n" +
                "   if(time < fade_time){\n" +
                "       fadeAlpha = time / fade_time;\n" +
                "   }else if(time > duration - fade_time){\n" +
                "       fadeAlpha = (duration - time) / fade_time;\n" +
                "   }\n" +
                "}\n" +
                "vec4 pos=vec4(hlv_position.xyz,1);\n" +
                "pos.z*=0.001;\n" +
                "pos.x*=size.x*0.5;\n" +
                "pos.y*=size.y*0.5;\n" +
                "pos.xy=rotate(pos.xy,rotation);\n" +
                "pos.xy+=vec2(move.x,(view_size.y-move.y));\n" +
                "pos.x=((pos.x/view_size.x)-0.5)*2.0;\n" +
                "pos.y=((pos.y/view_size.y)-0.5)*2.0;\n" +
                "float uvx=hlv_texcoord.x;\n" +
                "float uvy=hlv_texcoord.y;\n" +
                "gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n" +
                "hlf_texcoord=vec2(uvx,1.0-uvy);\n" +
                "}\n", "" +
                "// WaterMarkEffect;\n" +
                "varying float fadeAlpha;\n" +
                "uniform int doodleOrNot;\n" +
                " \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
                "\t\t  float resultAlpha = 0.0;\n" +
                "\n" +
                "\t\t  for(int i = -2; i <= 2; i++){\n" +
                "\t\t  \tfor(int j = -2; j <= 2; j++){\n" +
                "\t\t  \t\tif(i==0&&j==0)continue;\n" +
                "\t\t  \t\n" +
                "\t\t  \t\tvec2 texOffset;\n" +
                "\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
                "\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
                "\t\t  \t\t\n" +
                "\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
                "\t\t  \t}\n" +
                "\t\t  }\n" +
                "\t\t  \n" +
                "\t\t  float R2= float((2*2+1)*(2*2+1));\n" +
                "\t\t  resultAlpha/=(R2 - 1.0);\n" +
                "\t\t  float s=0.9;\n" +
                "\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" +
                "\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
                "\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n" +
                "\n" +
                "\t\t  return resultAlpha;\n" +
                "\t\t}\n" +
                "\t\tvoid main(){\n" +
                "\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n" +
                "\t\t\t\n" +
                "\t\t\tif(doodleOrNot == 1){\n" +
                "\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n" +
                "\t\t\t\tc2.w = alp;\n" +
                "\t\t\t}\n" +
                "\t\t\t\n" +
                "\t\t\tc2.w *= fadeAlpha;\n" +
                "\t\t\tgl_FragColor = c2;\n" +
                "\t\t}\n");
        blurShader = new GlShaderProgram();
        bitmapTexture = new FxFrame();
        // The sticker texture is also registered as input 1, while updateValue binds it directly
        // to shader slot 0.
        inputs[1] = bitmapTexture;
    }

    /**
     * For each cached GIF item, recycles the bitmaps of the first frames, bounded by both
     * children.size() and layer. The entry is then removed through the iterator, which is the way
     * to remove entries without breaking the iteration.
     */
    private void recycleGifFramesById() {
        if (gifFramesById != null && gifFramesById.size() > 0) {
            Iterator iter = gifFramesById.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iter.next();
                TimelineItem tmp = (TimelineItem) entry.getValue();
                if (null != tmp) {
                    ArrayList<TimelineClip> list = tmp.children;
                    if (list != null) {
                        int list_size = list.size();
                        for (int i = 0; i < list_size && i < tmp.layer; i++) {
                            //如果此层图片不为null则recycle资源
                            Bitmap theBitmap = list.get(i).bitmap;
                            if (theBitmap != null && !theBitmap.isRecycled()) {
                                theBitmap.recycle();
                            }
                        }
                    }
                }
                iter.remove();
            }
        }
    }

    /**
     * Does the same work as recycleGifFramesById, for the path-keyed GIF cache.
     */
    private void recycleGifFramesByPath() {
        if (gifFramesByPath != null && gifFramesByPath.size() > 0) {
            Iterator iter = gifFramesByPath.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iter.next();
                TimelineItem tmp = (TimelineItem) entry.getValue();
                if (null != tmp) {
                    ArrayList<TimelineClip> list = tmp.children;
                    if (list != null) {
                        int list_size = list.size();
                        for (int i = 0; i < list_size && i < tmp.layer; i++) {
                            //如果此层图片不为null则recycle资源
                            Bitmap theBitmap = list.get(i).bitmap;
                            if (theBitmap != null && !theBitmap.isRecycled()) {
                                theBitmap.recycle();
                            }
                        }
                    }
                }
                iter.remove();
            }
        }
    }

    /**
     * Recycles each bitmap that is not already recycled and removes its entry, leaving the id
     * cache empty.
     */
    private void recycleBitmapsById() {
        if (bitmapsById != null && bitmapsById.size() > 0) {
            Iterator iter = bitmapsById.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iter.next();
                Bitmap theBitmap = (Bitmap) entry.getValue();
                if (null != theBitmap && !theBitmap.isRecycled()) {
                    theBitmap.recycle();
                }
                iter.remove();
            }
        }
    }

    /**
     * Does the same work for the path cache. Bitmaps shrunk from an odd width are stored here, so
     * their scaled copies are the ones freed.
     */
    private void recycleBitmapsByPath() {
        if (bitmapsByPath != null && bitmapsByPath.size() > 0) {
            Iterator iter = bitmapsByPath.entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry entry = (HashMap.Entry) iter.next();
                Bitmap theBitmap = (Bitmap) entry.getValue();
                if (null != theBitmap && !theBitmap.isRecycled()) {
                    theBitmap.recycle();
                }
                iter.remove();
            }
        }
    }

    /**
     * Frees all four caches. Because the maps are then empty, the next loadBitmap or loadSticker
     * decodes from scratch.
     */
    public void release() {
        recycleBitmapsById();
        recycleBitmapsByPath();

        recycleGifFramesById();
        recycleGifFramesByPath();
        System.gc();
    }

    public static void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    void uploadBitmap() {
        if (dirty) {
            // dirty stays set when updateFromBitmap returns false, so the upload is retried on the
            // next frame.
            dirty = !bitmapTexture.updateFromBitmap(currentBitmap, false);
        }
    }


    // 只处理gif贴图：按当前时间选出要显示的帧
    void loadSticker() {
        // A positive stickerResId takes precedence, so stickerPath is ignored while an id is set.
        if (stickerResId > 0) {
            if (stickerType != null && stickerType.equals("gif")) {
                if (gifFramesById != null) {
                    if (gifFramesById.containsKey(stickerResId)) {
                        //当前图片已经存在
                        Bitmap tmp;
                        int drawTimestamp;
                        int curRenderIndex = 0;
                        TimelineItem clipItem = gifFramesById.get(stickerResId);
                        if (null != clipItem) {
                            ArrayList<TimelineClip> clipArray = clipItem.children;
                            // Elapsed seconds become milliseconds and wrap by the loop length. The
                            // loop walks the running sum of delays and stops at the first frame
                            // whose total exceeds the timestamp, falling back to the last frame.
                            // For example, with delays 100, 100, 100, index 300 and elapsed 1.45
                            // s, 1450 % 300 = 250, and the totals 100, 200, 300 select frame 2.
                            drawTimestamp = (int) (elapsed * 1000);
                            int duration = clipItem.index;
                            // A loop length of zero skips the wrap, so the timestamp keeps growing
                            // and the last frame stays once the timestamp passes the sum of
                            // delays.
                            if (0 != duration) {
                                drawTimestamp = (int) drawTimestamp % duration;
                            }
                            int total_duration = 0;
                            int cliparray_size = clipArray.size();
                            for (int i = 0; i < cliparray_size; i++) {
                                total_duration += clipArray.get(i).delay;
                                if (total_duration > drawTimestamp) {
                                    curRenderIndex = i;
                                    break;
                                } else {
                                    curRenderIndex = i;
                                }
                            }
                            Logger.logInfo(null, "stickerFX size:" + clipArray.size() + " duration:" + clipItem.index + " curRenderIndex:" + curRenderIndex + " delay:" + clipArray.get(curRenderIndex).delay);
                            tmp = clipItem.children.get(curRenderIndex).bitmap;
                            if (tmp != null) {
                                Logger.logInfo(null, "stickerFX tmp is not null~");
                                currentBitmap = tmp;
                            } else {
                                Logger.logInfo(null, "stickerFX tmp is null~");
                            }
                        }
                    } else {
                        // First use: a new item is cached right away and filled by StickerLoader,
                        // with startTime and endTime stored in its scaleX and scaleY.
                        TimelineItem m_clipItem = new TimelineItem();
                        m_clipItem.children = new ArrayList<TimelineClip>();
                        m_clipItem.scaleX = startTime;
                        m_clipItem.scaleY = endTime;
                        StickerLoader mclipLoader = new StickerLoader(VideoEditorApplication.getInstance(), m_clipItem);
                        mclipLoader.load(stickerResId);
                        gifFramesById.put(stickerResId, m_clipItem);
                        // Polls every 20 ms until the first frame appears in children; the calling
                        // thread blocks until then, with no timeout.
                        while (m_clipItem.children.size() == 0) {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The first call shows frame 0; later calls take the cached branch and
                        // choose by time.
                        currentBitmap = m_clipItem.children.get(0).bitmap;
                    }
                }
                // Set every frame for GIFs so that uploadBitmap sends whichever frame was just
                // chosen.
                dirty = true;
            }
        } else if (stickerPath != null) {
            // Paths are treated as GIFs by extension, ignoring case; any other extension is
            // handled by loadBitmap instead.
            String extension = FileUtil.getExtension(stickerPath).toLowerCase();
            if (extension.equals("gif")) {
                //加载gif帧
                if (gifFramesByPath != null) {
                    if (gifFramesByPath.containsKey(stickerPath)) {
                        //当前图片已经存在
                        Bitmap tmp = null;
                        int curRenderIndex = 0;
                        int drawTimestamp = 0;
                        TimelineItem clipItem = gifFramesByPath.get(stickerPath);
                        if (null != clipItem) {
                            ArrayList<TimelineClip> clipArray = clipItem.children;
                            float currentTimestamp = elapsed;
                            drawTimestamp = (int) (currentTimestamp * 1000);
                            int duration = clipItem.index;
                            if (0 != duration) {
                                drawTimestamp = (int) drawTimestamp % duration;
                            }
                            int total_duration = 0;
                            int cliparray_size = clipArray.size();
                            for (int i = 0; i < cliparray_size; i++) {
                                total_duration += clipArray.get(i).delay;
                                if (total_duration > drawTimestamp) {
                                    curRenderIndex = i;
                                    break;
                                } else {
                                    curRenderIndex = i;
                                }
                            }
                            Logger.logInfo(null, "stickerFX size:" + clipArray.size() + " duration:" + clipItem.index + " curRenderIndex:" + curRenderIndex + " delay:" + clipArray.get(curRenderIndex).delay);
                            tmp = clipItem.children.get(curRenderIndex).bitmap;
                            if (tmp != null) {
                                Logger.logInfo(null, "stickerFX tmp is not null~");
                                currentBitmap = tmp;
                            } else {
                                Logger.logInfo(null, "stickerFX tmp is null~");
                            }
                        }
                    } else {
                        // Unlike the id branch, this item gets no start or end time.
                        TimelineItem m_clipItem = new TimelineItem();
                        m_clipItem.children = new ArrayList<TimelineClip>();
                        StickerLoader mclipLoader = new StickerLoader(VideoEditorApplication.getInstance(), m_clipItem);
                        mclipLoader.load(stickerPath);
                        gifFramesByPath.put(stickerPath, m_clipItem);
                        while (m_clipItem.children.size() == 0) {
                            try {
                                Thread.sleep(20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        currentBitmap = m_clipItem.children.get(0).bitmap;
                    }
                }
                dirty = true;
            }
        }
    }

    /**
     * Puts a still sticker into currentBitmap, either from a cache or by decoding it. GIF stickers
     * fall through the empty branches because loadSticker handles them frame by frame. setSources
     * calls this on "end" while dirty is set.
     */
    void loadBitmap() {
        if (stickerResId > 0) {
            if (stickerType != null && stickerType.equals("gif")) {

            } else {
                if (bitmapsById != null) {
                    if (bitmapsById.containsKey(stickerResId)) {
                        currentBitmap = bitmapsById.get(stickerResId);
                    } else {
                        // Bitmaps looked up by id are cached as returned, without the edge
                        // feathering applied to path bitmaps below.
                        currentBitmap = GalleryPaths.getAppBitmap(stickerResId);
                        bitmapsById.put(stickerResId, currentBitmap);
                    }
                }
            }

        } else if (stickerPath != null) {
            if (FileUtil.getExtension(stickerPath).toLowerCase().equals("gif")) {

            } else {
                if (bitmapsByPath != null) {
                    boolean isCached;
                    if (bitmapsByPath.containsKey(stickerPath)) {
                        currentBitmap = bitmapsByPath.get(stickerPath);
                        isCached = true;
                    } else {
                        // 普通图片
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // The feathering below writes with setPixel, which needs a mutable bitmap.
                        opt.inMutable = true;
                        Bitmap bitmap = GalleryPaths.decodeBitmap(stickerPath, opt);
                        // A failed decode caches nothing and leaves currentBitmap as it was, so
                        // the next "end" tries again while dirty is still set.
                        if (bitmap == null) {
                            return;
                        }

                        // 宽度为奇数时缩小一个像素
                        int w = bitmap.getWidth();
                        if ((w % 2) != 0) {
                            int h = bitmap.getHeight();
                            // Scaled without filtering; for example, 101×80 becomes 100×80. The
                            // original is recycled, and the scaled copy is what gets cached.
                            Bitmap w2_bmp = Bitmap.createScaledBitmap(bitmap, w - 1, h, false);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (w2_bmp != null) {
                                Logger.logInfo(null, "StickerFx.DrawContent w:" + w + " h:" + h + " w2:" + w2_bmp.getWidth() + " h2:" + w2_bmp.getHeight());
                            }
                            bitmap = w2_bmp;
                        }

                        bitmapsByPath.put(stickerPath, bitmap);
                        isCached = false;
                    }
                    if (!isCached) {
                        // currentBitmap is assigned below for both cases
                    }
                    currentBitmap = isCached ? currentBitmap : bitmapsByPath.get(stickerPath);
                    Logger.logInfo("", "STICKER-----BITMAP" + currentBitmap.getWidth() * currentBitmap.getHeight() * 4);
                    // A cached bitmap was already feathered on its first load, so returning here
                    // keeps its edges from being faded a second time.
                    if (isCached) {
                        return;
                    }
                    //边缘三行三列像素做透明过渡
                    int bitW = currentBitmap.getWidth();
                    int bitH = currentBitmap.getHeight();
                    // The outer ring of pixels becomes fully transparent. The second ring keeps
                    // its RGB with alpha replaced by 0x54, and the third ring with alpha 0xA8, so
                    // opacity steps up over three pixels. Pixels whose value is 0 are left alone.
                    // The row pass covers the top and bottom three rows across the full width.
                    try {
                        for (int wi = 0; wi < bitW; wi++) {
                            if (currentBitmap.getPixel(wi, 0) != 0) {
                                currentBitmap.setPixel(wi, 0, 0);
                            }
                            if (currentBitmap.getPixel(wi, bitH - 1) != 0) {
                                currentBitmap.setPixel(wi, bitH - 1, 0);
                            }
                            if (currentBitmap.getPixel(wi, 1) != 0) {
                                currentBitmap.setPixel(wi, 1, 0x54000000 | (currentBitmap.getPixel(wi, 1) & 0x00ffffff));
                            }
                            if (currentBitmap.getPixel(wi, bitH - 2) != 0) {
                                currentBitmap.setPixel(wi, bitH - 2, 0x54000000 | (currentBitmap.getPixel(wi, bitH - 2) & 0x00ffffff));
                            }
                            if (currentBitmap.getPixel(wi, 2) != 0) {
                                currentBitmap.setPixel(wi, 2, 0xA8000000 | (currentBitmap.getPixel(wi, 2) & 0x00ffffff));
                            }
                            if (currentBitmap.getPixel(wi, bitH - 3) != 0) {
                                currentBitmap.setPixel(wi, bitH - 3, 0xA8000000 | (currentBitmap.getPixel(wi, bitH - 3) & 0x00ffffff));
                            }
                        }
                        // Rows 0 and bitH − 1 were cleared by the row pass, so this column pass
                        // for the outer ring runs from 1 to bitH − 2.
                        for (int hi = 1; hi < bitH - 1; hi++) {
                            if (currentBitmap.getPixel(0, hi) != 0) {
                                currentBitmap.setPixel(0, hi, 0);
                            }
                            if (currentBitmap.getPixel(bitW - 1, hi) != 0) {
                                currentBitmap.setPixel(bitW - 1, hi, 0);
                            }
                        }
                        // Rows 1 and bitH − 2 already hold alpha 0x54 from the row pass, so
                        // columns 1 and bitW − 2 cover only rows 2 to bitH − 3; the third ring
                        // likewise starts at row 3.
                        for (int hi = 2; hi < bitH - 2; hi++) {
                            if (currentBitmap.getPixel(1, hi) != 0) {
                                currentBitmap.setPixel(1, hi, 0x54000000 | (currentBitmap.getPixel(1, hi) & 0x00ffffff));
                            }
                            if (currentBitmap.getPixel(bitW - 2, hi) != 0) {
                                currentBitmap.setPixel(bitW - 2, hi, 0x54000000 | (currentBitmap.getPixel(bitW - 2, hi) & 0x00ffffff));
                            }
                        }
                        for (int hi = 3; hi < bitH - 3; hi++) {
                            if (currentBitmap.getPixel(2, hi) != 0) {
                                currentBitmap.setPixel(2, hi, 0xA8000000 | (currentBitmap.getPixel(2, hi) & 0x00ffffff));
                            }
                            if (currentBitmap.getPixel(bitW - 3, hi) != 0) {
                                currentBitmap.setPixel(bitW - 3, hi, 0xA8000000 | (currentBitmap.getPixel(bitW - 3, hi) & 0x00ffffff));
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clamps to the first row before its start time and to the last row at or after its end time.
     * Otherwise time_start stays at the first row's start, so the first row whose end exceeds time
     * wins. For example, rows ending at 2 and 5 with time 3 return the second row. Returns null
     * when there are no keyframes.
     */
    private float[] findMoveKeyframe(float time) {
        if (moveKeyframes != null) {
            int len = moveKeyframes.length;
            if (len > 0) {
                float time_start = moveKeyframes[0][0];
                if (time <= time_start) {
                    return moveKeyframes[0];
                }

                float time_end = moveKeyframes[len - 1][1];
                if (time >= time_end) {
                    return moveKeyframes[len - 1];
                }

                for (float[] frame : moveKeyframes) {
                    time_end = frame[1];
                    if (time >= time_start && time < time_end) {
                        return frame;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void updateValue(float f) {
        // Must be stored before loadSticker, which reads it to pick the GIF frame.
        elapsed = f;
        //普通图片只在end时调用一次loadBitmap, gif图片每次更新帧都会调用loadSticker
        loadSticker();
        // Runs after loadSticker so that the frame chosen this call reaches the texture before the
        // draw.
        uploadBitmap();
        // Blending mixes the sticker's alpha (edge feathering, doodle alpha) over what is already
        // drawn, and is switched off again after the draw.
        GLES20.glEnable(GLES20.GL_BLEND);
        stickerShader.updateTargetSize();

        //根据时间取得当前的移动帧位置
        float posx = posX;
        float posy = posY;
        // Keyframe times are on the sticker's absolute timeline; for example, startTime 4 and f
        // 1.5 look up 5.5.
        float cur_time = startTime + f;
        float[] move_kf = findMoveKeyframe(cur_time);
        if (move_kf != null) {
            posx = move_kf[2];
            posy = move_kf[3];
        }

        float sizex = stickerWidth;
        float sizey = stickerHeight;

        int view_w = StickerFx.screenWidth;
        int view_h = StickerFx.screenHeight;

        // Export multiplies position, size and view by the render scale factors. Preview divides
        // them by the cache version when it is not 1; for example, mode 2 turns a 1080×1920 view
        // into 540×960. All values scale by the same factor, so the sticker keeps its relative
        // place. View sizes are ints, so scaled results are truncated.
        if (VideoRenderView.outputMode) {
            posx *= VideoRenderView.scaleX;
            posy *= VideoRenderView.scaleY;
            sizex *= VideoRenderView.scaleX;
            sizey *= VideoRenderView.scaleY;
            view_w *= VideoRenderView.scaleX;
            view_h *= VideoRenderView.scaleY;
        } else {
            int mode = FxConfig.getCacheVersion();
            if (mode != 1) {
                posx /= mode;
                posy /= mode;
                sizex /= mode;
                sizey /= mode;

                view_w /= mode;
                view_h /= mode;
            }
        }

        stickerShader.setUniform2f("move", posx, posy);
        stickerShader.setUniform2f("view_size", view_w, view_h);
        stickerShader.setUniform2f("size", sizex, sizey);
        // The angle is multiplied by a factor close to π/180 before the shader's cos and sin use
        // it.
        stickerShader.setUniform1f("rotation", rotation * 0.017477f);
        // With fading off, fadeAlpha in the shader stays at 1.0.
        stickerShader.setUniform1i("isFadeEnable", 0);

        // Time drives the speed drift added in clip space.
        stickerShader.setTime(f);
        stickerShader.setUniform1f("speedx", speedX);
        stickerShader.setUniform1f("speedy", speedY);
        stickerShader.setUniform1i("doodleOrNot", doodleOrNot);
        stickerShader.bindTexture(0, bitmapTexture);

        quad.draw();
        stickerShader.disable();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Each key parses its value and sets dirty only when the value differs from the stored one.
     * Malformed numbers throw NumberFormatException from the parse calls. The "end" key closes a
     * batch and loads a still bitmap if anything changed.
     */
    @Override
    public void setSources(String k, String v) {
        if ("stickerPath".equals(k)) {
            if (stickerPath == null || !stickerPath.equals(v)) {
                stickerPath = v;
                dirty = true;
            }
        } else if ("stickerResId".equals(k)) {
            if (stickerResId != Integer.parseInt(v)) {
                stickerResId = Integer.parseInt(v);
                dirty = true;
            }
        } else if ("stickerRotation".equals(k)) {
            float angle = Float.parseFloat(v);
            if (rotation != angle) {
                rotation = angle;
                dirty = true;
            }
        } else if ("stickerPosX".equals(k)) {
            if (posX != Float.parseFloat(v)) {
                posX = Float.parseFloat(v);
                dirty = true;
            }
        } else if ("stickerPosY".equals(k)) {
            if (posY != Float.parseFloat(v)) {
                posY = Float.parseFloat(v);
                dirty = true;
            }
        } else if ("stickerMoveStr".equals(k)) {
            if (moveStr == null || !moveStr.equals(v)) {
                moveStr = v;
                if (TextUtils.isEmpty(moveStr)) {
                    moveKeyframes = null;
                } else {
                    // Keyframes are separated by commas and their fields by underscores, so
                    // "0_2_100_200,2_5_300_400" gives two rows. A keyframe with fewer than four
                    // fields keeps 0 in the rest, and one with more than four throws
                    // ArrayIndexOutOfBoundsException.
                    String[] frames = moveStr.split(",");
                    moveKeyframes = new float[frames.length][4];
                    for (int i = 0; i < frames.length; i++) {
                        String[] items = frames[i].split("_");
                        float[] frame = new float[4];
                        for (int j = 0; j < items.length; j++) {
                            frame[j] = Float.parseFloat(items[j]);
                        }
                        moveKeyframes[i] = frame;
                    }
                }
                dirty = true;
            }
        } else if ("stickerWidth".equals(k)) {
            float width = Float.parseFloat(v);
            if (stickerWidth != width) {
                stickerWidth = width;
                dirty = true;
            }
        } else if ("stickerHeight".equals(k)) {
            float height = Float.parseFloat(v);
            if (stickerHeight != height) {
                stickerHeight = height;
                dirty = true;
            }
        } else if ("stickerStartTime".equals(k)) {
            float start = Float.parseFloat(v);
            if (startTime != start) {
                startTime = start;
                dirty = true;
            }

        } else if ("stickerEndTime".equals(k)) {
            float end = Float.parseFloat(v);
            if (endTime != end) {
                endTime = end;
                dirty = true;
            }
        } else if ("stickerType".equals(k)) {
            if (stickerType == null || !stickerType.equals(v)) {
                stickerType = v;
                dirty = true;
            }
        } else if ("isFadeShow".equals(k)) {
            int show = Integer.parseInt(v);
            if (fadeShow != show) {
                fadeShow = show;
                dirty = true;
            }
        } else if ("doodleOrNot".equals(k)) {
            int doodleValue = Integer.parseInt(v);
            if (doodleOrNot != doodleValue) {
                doodleOrNot = doodleValue;
                dirty = true;
            }
        } else if ("end".equals(k)) {
            // A changed position alone also sets dirty, so loadBitmap runs here and takes the
            // bitmap from the cache when it is present.
            if (dirty) {
                loadBitmap();
            }
        }
    }
}
