/*
 * Holds one OpenGL ES 2.0 texture and draws bitmaps, raw pixel buffers or another frame's external
 * video texture into it, fitted and rotated into the current viewport. Most draw paths call
 * initTargets, which leaves the first of two render targets bound. When FxConfig.enableFadeIn is
 * on and the image is narrower than the viewport (fitWidth), they first paint an enlarged copy,
 * run applyBlur's four ping-pong passes, and then draw the fitted image over the blurred result in
 * that same target. getTextureId then hands out that target's texture, and releaseTargets returns
 * both targets to a static pool that every instance shares. The shader programs, the glReadPixels
 * format chosen by checkFormat and the target pool are all static; resetStaticPrograms drops the
 * programs.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.MemoryInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Stack;

/**
 * prepare and isReady are the Finishable overrides; a frame counts as ready once its texture has
 * been created or adopted.
 */
public class FxFrame implements Finishable {
    /**
     * Built from vertexSource with an empty fragment source; only the constructor that adopts an
     * existing texture creates it.
     */
    static GlShaderProgram plainProgram;
    /**
     * Draws an external video texture rotated and fitted, with an isBackgnd mode for the blurred
     * fill; a no-arg constructor creates it when it is null.
     */
    static GlShaderProgram videoProgram;
    /**
     * Draws this frame's 2D texture through an ortho matrix with a uniform scale; used by
     * drawBitmapFit and updateFromRawBuffer.
     */
    static GlShaderProgram scaleProgram;
    /**
     * Like scaleProgram, but samples an external video texture and maps its coordinates through
     * video_matrix; used by drawFxFrame.
     */
    static GlShaderProgram videoScaleProgram;
    /**
     * Clear colour components used by checkFormat before its test reads; nothing in this class
     * assigns them, so they keep the float default of 0.
     */
    static float clearRed;
    static float clearGreen;
    static float clearBlue;
    /**
     * glReadPixels format and type used by readPixels; the defaults equal the RGB565 choice in
     * checkFormat and are replaced by loadFormatPrefs or checkFormat.
     */
    public static int readFormat = 6407;
    /**
     * Incremented each time an instance allocates its target pair; only read in a log line.
     */
    public static int targetIndexCounter;
    public static int readType = 33635;
    /**
     * Layout code that reallocBuffer turns into bytes per pixel: 1 gives 2, 2 gives 4, 3 gives 3;
     * checkFormat sets 1 for RGB565 and 2 for RGBA8888.
     */
    public static int pixelFormat = 1;
    public static int sharedCounter;
    /**
     * Program built from vertexSource and fragmentSource, shared by every no-arg instance as its
     * program.
     */
    static GlShaderProgram defaultProgram;
    /**
     * Targets pushed by releaseTargets and popped LIFO by initTargets in any instance; the stack
     * has no size limit.
     */
    public static Stack<RenderTarget> targetPool = new Stack<>();
    private final float baseScale = 3.0F;
    /**
     * GL texture name, -1 until createTexture or setTextureInfo sets it; most upload paths return
     * false while it is negative.
     */
    int textureId;
    /**
     * Bitmap last uploaded by updateFromBitmap, or the RGB_565 one made on the low-end constructor
     * path.
     */
    Bitmap bitmap;
    boolean visible;
    boolean sharedTexture;
    boolean textureCreated;
    int width;
    int height;
    /**
     * Degrees; setRotation keeps it strictly between -360 and 360.
     */
    float rotation;
    /**
     * When false, the fit paths use the frame's own height instead of the fitted one.
     */
    boolean keepAspect;
    /**
     * Set once normalizeImage has drawn; the update paths clear it so the next normalizeImage call
     * redraws.
     */
    boolean normalized;
    boolean flipHorizontal;
    ByteBuffer pixelBuffer;
    int viewSize;
    /**
     * Mesh drawn by every pass; the matrices and shader uniforms decide where it lands.
     */
    RectMesh sizeScale;
    FxFrame parentFx;
    /**
     * Starts at 1.0; updateFromBuffer sets it to 0.5.
     */
    float blend;
    float viewAspect;
    /**
     * True when the rotated clip's aspect is narrower than the viewport's; together with
     * FxConfig.enableFadeIn it turns on the blurred background pass.
     */
    boolean fitWidth;
    String vertexSource;
    String fragmentSource;
    GlShaderProgram program;
    /**
     * Viewport size recorded by normalizeImage and drawWithMatrix; drawWithMatrix's background
     * bound_scale is viewHeight/viewWidth.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Two render targets used as ping-pong buffers by applyBlur; null until initTargets and again
     * after releaseTargets.
     */
    RenderTarget[] targets;
    /**
     * Index of the target whose texture getTextureId returns; initTargets resets it to 0, and
     * applyBlur's four passes bring it back to 0.
     */
    int activeTarget;
    FxFrame nextFx;
    /**
     * Scratch matrices refilled by every draw call, so their contents are only meaningful inside
     * the call that filled them.
     */
    float[] finalMatrix;
    float[] projMatrix;
    float[] modelMatrix;
    float[] uvMatrix;
    /**
     * sizeVec holds the source width and height; rotatedSize receives it after rotation, and its
     * absolute values give the on-screen box.
     */
    float[] sizeVec;
    float[] rotatedSize;
    float[] tmpVec;
    String flipFragmentSource;
    int lastTexture;
    String blurVertexSource;
    String blurFragmentSource;
    GlShaderProgram blurProgram;
    String copyVertexSource;
    GlShaderProgram copyProgram;

    /**
     * Builds the shader sources and this instance's blur and copy programs, creates the shared
     * programs on first use and registers the frame with FxRegistry. No GL texture is made here,
     * so prepare, or updateFromBitmap which calls it, must run before the other upload paths.
     */
    public FxFrame() {
        textureId = -1;
        bitmap = null;
        visible = true;
        sharedTexture = false;
        textureCreated = false;
        width = 0;
        height = 0;
        rotation = 0.0F;
        keepAspect = true;
        normalized = false;
        flipHorizontal = false;
        pixelBuffer = null;
        viewSize = FxConfig.lutSize;
        sizeScale = new RectMesh(2.0F, 2.0F);
        parentFx = null;
        blend = 1.0F;
        viewAspect = 1.0F;
        fitWidth = false;
        // Vertex shader: transforms the mesh by matrix, scales x and y by aspect_width and
        // aspect_height, rotates by rot radians, divides by hl_target_size and multiplies by
        // bound_scale; flipH==1 mirrors the output x, so the picture flips horizontally.
        vertexSource = "uniform int flipH;\nuniform float aspect_width;\nuniform float aspect_height;\nuniform float rot;\nuniform float bound_scale;\nuniform vec2 positionOffset;\nuniform vec2 picScale;\nuniform mat4 matrix;\nvec2 rotate(vec2 pos,float r){\nvec2 tuv=vec2(0,0);\nfloat cs=cos(r);\nfloat si=sin(r);\n\ttuv.x=pos.x*cs-pos.y*si;\n\ttuv.y=pos.x*si+pos.y*cs;\nreturn tuv;\n}\nvoid main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos = matrix * pos;\npos.x*=aspect_width;\npos.y*=aspect_height;\nvec2 rxy=rotate(pos.xy,rot);\nrxy.x/=hl_target_size.x;\nrxy.y/=hl_target_size.y;\nrxy*=bound_scale;\ngl_Position=vec4(rxy.x,rxy.y,pos.z,1);\nhlf_texcoord=hlv_texcoord;\nif(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n}\n";
        // Fragment shader flips v before sampling and scales rgb by brightness only when it
        // differs from 1.0.
        fragmentSource = "uniform float brightness;\nvoid main() {\nvec2 uv=hlf_texcoord;\nuv.y=1.0-uv.y;vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\ntexColor = texture2D(hl_images[0], uv);\nif(brightness != 1.0){\ntexColor.rgb = texColor.rgb*brightness;\n}\ngl_FragColor = texColor;\n}\n";
        program = null;
        viewWidth = 0;
        viewHeight = 0;
        targets = null;
        activeTarget = 0;
        nextFx = null;
        finalMatrix = new float[16];
        projMatrix = new float[16];
        modelMatrix = new float[16];
        uvMatrix = new float[16];
        sizeVec = new float[4];
        rotatedSize = new float[4];
        tmpVec = new float[4];
        flipFragmentSource = "void main(){\nvec2 uv=hlf_texcoord;\nuv.y=1.0-uv.y;gl_FragColor=texture2D(hl_images[0],uv);\n}\n";
        lastTexture = -1;
        // Blur vertex shader: each vertex gets five sample points, its own plus four along the
        // diagonals at 1.407333 and 3.294215 times interval; when isLast is 1 the quad grows by
        // 1.1 so the final pass overdraws the target's edges.
        blurVertexSource = "varying vec2 blurCoordinates[5];\nuniform int isLast;\nuniform float interval;\nvoid main()\n{\nif(isLast==1)\ngl_Position = vec4(hlv_position.xyz*1.1,1.0);\nelse\ngl_Position = vec4(hlv_position.xyz,1.0);\nhlf_texcoord=hlv_texcoord;\nvec2 inputTextureCoordinate=hlv_texcoord;\nfloat f=interval;\nblurCoordinates[0] = inputTextureCoordinate.xy;\nblurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\nblurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\nblurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\nblurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n}\n";
        // The five weights add up to 1.0 (0.204164 + 2×0.304005 + 2×0.093913), so a pass keeps
        // overall brightness until the brightness uniform scales rgb; alpha is left unscaled.
        blurFragmentSource = "varying vec2 blurCoordinates[5];\nuniform float brightness;\nvoid main()\n{\n vec4 sum = vec4(0.0,0.0,0.0,0.0);\nsum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\nsum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\nsum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\nsum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\nsum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\ngl_FragColor.rgb = brightness*sum.rgb;\ngl_FragColor.a = sum.a;\n}\n";
        // Unlike the shared static programs, blur and copy programs are created anew for each
        // instance.
        blurProgram = new GlShaderProgram(blurVertexSource, blurFragmentSource);
        // Copy vertex shader only applies matrix; normalizeImage uses it to paint the enlarged
        // background image.
        copyVertexSource = "uniform mat4 matrix;\nvoid main()\n{\nvec4 pos=vec4(hlv_position.xyz,1.0);\npos=matrix*pos;\ngl_Position = pos;\nhlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n}\n";
        copyProgram = new GlShaderProgram(copyVertexSource, "");
        // On low-end devices the frame starts at 128 by 128, with a pixel buffer sized from
        // pixelFormat (128×128×2+128 = 32896 bytes for format 1) and an RGB_565 bitmap.
        if (FxConfig.isLowEnd) {
            this.width = 128;
            this.height = 128;
            this.reallocBuffer();
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                this.bitmap.recycle();
                this.bitmap = null;
            }
            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
        }
        FxRegistry.register(this);
        if (FxFrame.defaultProgram == null) {
            FxFrame.defaultProgram = new GlShaderProgram(this.vertexSource, this.fragmentSource);
        }
        this.program = FxFrame.defaultProgram;
        if (FxFrame.videoProgram == null) {
            // Video vertex shader mirrors the texture's u for flipH and maps coordinates through
            // video_matrix; with isBackgnd set it discards matrix_4_scale and hl_target_size,
            // rotates the raw mesh and only divides y by aspect_width/aspect_height times
            // bound_scale.
            FxFrame.videoProgram = new GlShaderProgram("uniform mat4 matrix_4_scale;\nuniform int flipH;\nuniform mat4 video_matrix; uniform int isBackgnd;\nuniform float aspect_width;\nuniform float aspect_height;\nuniform float rot;\nuniform float bound_scale;\nvec2 rotate(vec2 pos,float r){\nvec2 tuv=vec2(0,0);\nfloat cs=cos(r);\nfloat si=sin(r);\ntuv.x=pos.x*cs-pos.y*si;\ntuv.y=pos.x*si+pos.y*cs;\nreturn tuv;\n}\nvoid main(){\nfloat uvx=hlv_texcoord.x;\nfloat uvy=hlv_texcoord.y;\nif(flipH==1)uvx=1.0-uvx;\nvec4 uv=vec4(uvx,uvy,0,1);\nuv=video_matrix*uv;hlf_texcoord=uv.xy;\nvec4 pos=vec4(hlv_position.xyz,1);\npos = matrix_4_scale * pos;\npos.x*=aspect_width;\npos.y*=aspect_height;\nvec2 rxy=rotate(pos.xy,rot);\nrxy.x/=hl_target_size.x;\nrxy.y/=hl_target_size.y;\nrxy*=bound_scale;\nif(isBackgnd!=0){\npos=vec4(hlv_position.xyz,1);\nrxy=rotate(pos.xy,rot);\nfloat tmpF=aspect_width/aspect_height;\nrxy.y/=(tmpF*bound_scale);\n}\ngl_Position=vec4(rxy.x,rxy.y,pos.z,1);\n}\n", "");
        }
        // Runs on every no-arg construction, even when videoProgram already exists; the fragment
        // samples sTexture1 as samplerExternalOES, which needs the GL_OES_EGL_image_external
        // directive and so carries its own version and precision lines.
        FxFrame.videoProgram.setFragmentSource("#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 hlf_texcoord;\nuniform samplerExternalOES sTexture1;\nuniform mat4 texture_matrix;\nuniform float brightness;\nvoid main() {\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 texColor = vec4(0.0, 0.0, 0.0, 1.0);\ntexColor=texture2D(sTexture1, uv);\nif(brightness != 1.0){\ntexColor.rgb=texColor.rgb*brightness;\n}\ngl_FragColor=texColor;\n}\n");
        this.initScaleProgram();
        this.initVideoScaleProgram();
    }

    /**
     * Wraps an existing texture name instead of creating one: the frame is marked shared and
     * already created, uses plainProgram, and skips FxRegistry and the scale programs. The methods
     * that use scaleProgram or videoScaleProgram therefore rely on a no-arg instance having built
     * them.
     */
    public FxFrame(int textureId) {
        this.textureId = -1;
        bitmap = null;
        visible = true;
        sharedTexture = false;
        textureCreated = false;
        width = 0;
        height = 0;
        rotation = 0.0F;
        keepAspect = true;
        normalized = false;
        flipHorizontal = false;
        pixelBuffer = null;
        viewSize = FxConfig.lutSize;
        sizeScale = new RectMesh(2.0F, 2.0F);
        parentFx = null;
        blend = 1.0F;
        viewAspect = 1.0F;
        fitWidth = false;
        vertexSource = "uniform int flipH;\nuniform float aspect_width;\nuniform float aspect_height;\nuniform float rot;\nuniform float bound_scale;\nuniform vec2 positionOffset;\nuniform vec2 picScale;\nuniform mat4 matrix;\nvec2 rotate(vec2 pos,float r){\nvec2 tuv=vec2(0,0);\nfloat cs=cos(r);\nfloat si=sin(r);\n\ttuv.x=pos.x*cs-pos.y*si;\n\ttuv.y=pos.x*si+pos.y*cs;\nreturn tuv;\n}\nvoid main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos = matrix * pos;\npos.x*=aspect_width;\npos.y*=aspect_height;\nvec2 rxy=rotate(pos.xy,rot);\nrxy.x/=hl_target_size.x;\nrxy.y/=hl_target_size.y;\nrxy*=bound_scale;\ngl_Position=vec4(rxy.x,rxy.y,pos.z,1);\nhlf_texcoord=hlv_texcoord;\nif(flipH==1)gl_Position=vec4(-rxy.x,rxy.y,pos.z,1);\n}\n";
        fragmentSource = "uniform float brightness;\nvoid main() {\nvec2 uv=hlf_texcoord;\nuv.y=1.0-uv.y;vec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\ntexColor = texture2D(hl_images[0], uv);\nif(brightness != 1.0){\ntexColor.rgb = texColor.rgb*brightness;\n}\ngl_FragColor = texColor;\n}\n";
        program = null;
        viewWidth = 0;
        viewHeight = 0;
        targets = null;
        activeTarget = 0;
        nextFx = null;
        finalMatrix = new float[16];
        projMatrix = new float[16];
        modelMatrix = new float[16];
        uvMatrix = new float[16];
        sizeVec = new float[4];
        rotatedSize = new float[4];
        tmpVec = new float[4];
        flipFragmentSource = "void main(){\nvec2 uv=hlf_texcoord;\nuv.y=1.0-uv.y;gl_FragColor=texture2D(hl_images[0],uv);\n}\n";
        lastTexture = -1;
        blurVertexSource = "varying vec2 blurCoordinates[5];\nuniform int isLast;\nuniform float interval;\nvoid main()\n{\nif(isLast==1)\ngl_Position = vec4(hlv_position.xyz*1.1,1.0);\nelse\ngl_Position = vec4(hlv_position.xyz,1.0);\nhlf_texcoord=hlv_texcoord;\nvec2 inputTextureCoordinate=hlv_texcoord;\nfloat f=interval;\nblurCoordinates[0] = inputTextureCoordinate.xy;\nblurCoordinates[1] = inputTextureCoordinate.xy + vec2(f,f) * 1.407333;\nblurCoordinates[2] = inputTextureCoordinate.xy + vec2(-f,f) * 1.407333;\nblurCoordinates[3] = inputTextureCoordinate.xy + vec2(-f,-f) * 3.294215;\nblurCoordinates[4] = inputTextureCoordinate.xy + vec2(f,-f) * 3.294215;\n}\n";
        blurFragmentSource = "varying vec2 blurCoordinates[5];\nuniform float brightness;\nvoid main()\n{\n vec4 sum = vec4(0.0,0.0,0.0,0.0);\nsum += texture2D(hl_images[0], blurCoordinates[0]) * 0.204164;\nsum += texture2D(hl_images[0], blurCoordinates[1]) * 0.304005;\nsum += texture2D(hl_images[0], blurCoordinates[2]) * 0.304005;\nsum += texture2D(hl_images[0], blurCoordinates[3]) * 0.093913;\nsum += texture2D(hl_images[0], blurCoordinates[4]) * 0.093913;\ngl_FragColor.rgb = brightness*sum.rgb;\ngl_FragColor.a = sum.a;\n}\n";
        blurProgram = new GlShaderProgram(blurVertexSource, blurFragmentSource);
        copyVertexSource = "uniform mat4 matrix;\nvoid main()\n{\nvec4 pos=vec4(hlv_position.xyz,1.0);\npos=matrix*pos;\ngl_Position = pos;\nhlf_texcoord=vec2(hlv_texcoord.x,hlv_texcoord.y);\n}\n";
        copyProgram = new GlShaderProgram(copyVertexSource, "");
        // textureCreated makes isReady true at once, so prepare is not needed for an adopted
        // texture.
        sharedTexture = true;
        this.textureId = textureId;
        this.textureCreated = true;
        if (FxFrame.plainProgram == null) {
            FxFrame.plainProgram = new GlShaderProgram(this.vertexSource, "");
        }
        this.program = FxFrame.plainProgram;
    }

    /**
     * Returns whether an earlier checkFormat saved its result; only then are the three static read
     * settings replaced, with the field defaults used for any missing key.
     */
    public static boolean loadFormatPrefs(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("openglcheck", 0);
        boolean checked = sharedPreferences.getBoolean("check_flag", false);
        if (checked) {
            FxFrame.readFormat = sharedPreferences.getInt("check_read_format", 6407);
            FxFrame.readType = sharedPreferences.getInt("check_read_type", 33635);
            FxFrame.pixelFormat = sharedPreferences.getInt("check_pixel_format", 1);
        }
        return checked;
    }

    /**
     * Builds scaleProgram once; its vertex shader shrinks z by 1000, and unlike the default
     * fragment shader it samples without flipping v.
     */
    private void initScaleProgram() {
        if (FxFrame.scaleProgram == null) {
            FxFrame.scaleProgram = new GlShaderProgram("uniform float scale;\nuniform mat4 matrix;\nvoid main(){\nvec4 pos=vec4(hlv_position.xyz,1);\npos.xy = scale * pos.xy;\npos.z*=0.001;\nvec4 p=matrix*pos;\ngl_Position=p;\nhlf_texcoord=hlv_texcoord;\n}\n", "uniform float brightness;\nvoid main() {\nvec2 uv=hlf_texcoord;\nvec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\ntexColor = texture2D(hl_images[0], uv);\nif(brightness != 1.0){\ntexColor.rgb = texColor.rgb*brightness;\n}\ngl_FragColor = texColor;\n}\n");
        }
    }

    /**
     * Writes the read settings and check_flag with commit, which blocks until they are stored, so
     * the next loadFormatPrefs finds them.
     */
    public static void saveFormatPrefs(final Context context, final int readFormat, final int readType, final int pixelFormat) {
        final SharedPreferences.Editor edit = context.getSharedPreferences("openglcheck", 0).edit();
        edit.putBoolean("check_flag", true);
        edit.putInt("check_read_format", readFormat);
        edit.putInt("check_read_type", readType);
        edit.putInt("check_pixel_format", pixelFormat);
        edit.commit();
    }

    /**
     * Builds videoScaleProgram once, then sets its external-texture fragment source on every call,
     * as the constructor does for videoProgram; the vertex shader flips v before applying
     * video_matrix.
     */
    private void initVideoScaleProgram() {
        if (FxFrame.videoScaleProgram == null) {
            FxFrame.videoScaleProgram = new GlShaderProgram("uniform float scale;\nuniform mat4 matrix;\nuniform mat4 video_matrix; void main(){\nvec4  uv=vec4(hlv_texcoord.x,1.0-hlv_texcoord.y,0.0,1.0);\nuv=video_matrix*uv;vec4 pos=vec4(hlv_position.xyz,1.0);\npos.xy = scale * pos.xy;\nvec4 tpos=matrix*pos;gl_Position=tpos;\nhlf_texcoord=uv.xy;\n}\n", "");
        }
        FxFrame.videoScaleProgram.setFragmentSource("#version 100\n#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 hlf_texcoord;\nuniform samplerExternalOES sTexture1;\nuniform mat4 texture_matrix;\nuniform float brightness;\nvoid main() {\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 texColor = vec4(0.0, 0.0, 0.0, 0.0);\ntexColor = texture2D(sTexture1, uv);\nif(brightness != 1.0){\ntexColor.rgb=texColor.rgb*brightness;\n}\ngl_FragColor = texColor;\n}\n");
    }

    /**
     * Takes the pair from the pool, or creates it, only on the first call. Every call resizes both
     * targets to the given size, resets activeTarget to 0 and applies the first target's viewport,
     * leaving it as the draw target until a caller unbinds it.
     */
    void initTargets(final int targetWidth, final int targetHeight) {
        if (targets == null) {
            Logger.logInfo("FxFrame", "target==null, target create index:" + (++targetIndexCounter));
            targets = new RenderTarget[2];
            if (targetPool.size() > 0) {
                // Pooled targets are reused without create(); only newly made ones are created.
                targets[0] = targetPool.pop();
            } else {
                targets[0] = new RenderTarget();
                (targets[0]).create();
            }
            if (targetPool.size() > 0) {
                targets[1] = targetPool.pop();
            } else {
                targets[1] = new RenderTarget();
                (targets[1]).create();
            }
        }
        Logger.logInfo("FxFrame", "RenderTargetInit setSize2 w = " + targetWidth + "h = " + targetHeight);
        (targets[0]).setSize(targetWidth, targetHeight);
        (targets[1]).setSize(targetWidth, targetHeight);
        // Resetting to 0 lets applyBlur end on target 0, which the foreground pass draws into
        // next.
        activeTarget = 0;
        (targets[this.activeTarget]).applyViewport(false);
    }

    // Four ping-pong blur passes between the two targets; the last pass stays bound.
    void applyBlur(int targetWidth, int targetHeight) {
        // The two sizeSum factors cancel, so interval is 3/1024 ≈ 0.0029 texture units for any
        // nonzero viewport size.
        final float sizeSum = targetWidth + targetHeight + 0.0f;
        final float interval = 3.0f / sizeSum * (sizeSum / 1024.0f);
        for (int pass = 0; pass < 4; pass++) {
            // Traced from activeTarget 0, the passes write to targets 1, 0, 1, 0, each reading the
            // other one, so the result lands back in target 0.
            activeTarget = (activeTarget + 1) % 2;
            int sourceIndex = (activeTarget + 1) % 2;
            int destIndex = activeTarget;
            (targets[destIndex]).applyViewport(false);
            blurProgram.updateTargetSize();
            blurProgram.bindTextureId(0, (targets[sourceIndex]).getTexId());
            // The first three passes blur at full brightness; the last enlarges the quad and
            // darkens it to 40% for the background.
            if (pass < 3) {
                blurProgram.setUniform1i("isLast", 0);
                blurProgram.setUniform1f("brightness", 1.0f);
                blurProgram.setUniform1f("interval", interval);
            } else {
                blurProgram.setUniform1i("isLast", 1);
                blurProgram.setUniform1f("brightness", 0.4f);
                blurProgram.setUniform1f("interval", interval);
            }
            sizeScale.draw();
            blurProgram.disable();
            if (pass < 3) {
                (targets[destIndex]).unbind();
            }
        }
    }

    // Returns 0 on small screens or when RGB565 uploads are much faster than RGB888 ones.
    public int benchmarkTextureFormats() {
        // Clears colour and depth, then allocates 262144 bytes (256×256×4), more than one 256×256
        // upload needs at either tested size.
        GLES20.glClear(16640);
        final ByteBuffer order = ByteBuffer.allocateDirect(262144).order(ByteOrder.nativeOrder());
        final int screenWidth = VideoEditorApplication.screenWidth;
        final int screenHeight = VideoEditorApplication.screenHeight;
        Logger.logInfo("", "screenWidth = " + screenWidth + "screenHeight = " + screenHeight);
        // Screens below 921600 pixels skip the timing and return at once.
        if (screenWidth * screenHeight < 921600) {
            return 0;
        }
        ((Buffer) order).position(0);
        final long currentTimeMillis = System.currentTimeMillis();
        // Sixteen full 256×256 uploads of GL_UNSIGNED_BYTE RGB data into this frame's texture;
        // textureId must already name a texture.
        for (int i = 0; i < 16; i++) {
            GLES20.glBindTexture(3553, this.textureId);
            GLES20.glTexImage2D(3553, 0, 6407, 256, 256, 0, 6407, 5121, order);
        }
        long time888 = System.currentTimeMillis() - currentTimeMillis;
        Logger.logInfo("FxFrame", "RGB888_MODE glTexImage2D time = " + time888);
        // An error after the loop sets the time to 1000000 ms, so a failed RGB888 run makes the
        // ratio huge and a failed RGB565 run makes it tiny.
        if (GLES20.glGetError() == 0) {
            Logger.logInfo("FxFrame", "glTexImage2D Modify to:RGB888 okay");
        } else {
            time888 = 1000000L;
        }
        ((Buffer) order).position(0);
        final long currentTimeMillis2 = System.currentTimeMillis();
        for (int j = 0; j < 16; ++j) {
            GLES20.glBindTexture(3553, this.textureId);
            GLES20.glTexImage2D(3553, 0, 6407, 256, 256, 0, 6407, 33635, order);
        }
        long time565 = System.currentTimeMillis() - currentTimeMillis2;
        Logger.logInfo("FxFrame", "RGB565_MODE glTexImage2D time = " + time565);
        if (GLES20.glGetError() == 0) {
            Logger.logInfo("FxFrame", "glTexImage2D Modify to:RGB565 okay");
        } else {
            time565 = 1000000L;
        }
        // The 0.0001 keeps a 0 ms RGB565 time from dividing by zero. Example: 30 ms against 8 ms
        // gives 3.75, which is at least 3 with RGB888 at 10 ms or more, so 0; 12 ms against 6 ms
        // gives 2.0, so 1.
        final float ratio = (time888 + 0.0f) / (time565 + 0.0001f);
        Logger.logInfo("FxFrame", "glTexImage2D start888:start565 ratio = " + ratio);
        final String string = "rgb888:rgb565 ratio = " + String.valueOf(ratio);
        if (!(ratio < 3.0f) && time888 >= 10L) {
            return 0;
        }
        return 1;
    }

    // Picks the fastest working glReadPixels format once and stores it in the preferences.
    public static void checkFormat() {
        MemoryInfo.logMemoryInfo("FxFrame CheckFormat before:");
        // The timing runs only when no earlier result is stored, and it reads from whatever
        // framebuffer is bound after clearing it.
        if (!loadFormatPrefs(VideoEditorApplication.getInstance().getApplicationContext())) {
            GLES20.glClearColor(FxFrame.clearRed, FxFrame.clearGreen, FxFrame.clearBlue, 1.0f);
            GLES20.glClear(16640);
            // Starting from 10000 ms, RGB565 is taken if it is faster than that without an error,
            // and RGBA8888 only if it is strictly faster than the winner so far.
            long bestTime = 10000L;
            final ByteBuffer order = ByteBuffer.allocateDirect(262144).order(ByteOrder.nativeOrder());
            ((Buffer) order).position(0);
            final long currentTimeMillis = System.currentTimeMillis();
            // Ten reads of 256×256 each; the 262144-byte buffer fits one RGBA8888 read exactly.
            for (int i = 0; i < 10; i++) {
                GLES20.glReadPixels(0, 0, 256, 256, 6407, 33635, order);
            }
            final long time565 = System.currentTimeMillis() - currentTimeMillis;
            final int error565 = GLES20.glGetError();
            if (time565 < 10000L && error565 == 0) {
                FxFrame.readFormat = 6407;
                FxFrame.readType = 33635;
                FxFrame.pixelFormat = 1;
                Logger.logInfo("FxFrame", "Modify to:RGB565");
                bestTime = time565;
            }
            ((Buffer) order).position(0);
            final long currentTimeMillis2 = System.currentTimeMillis();
            for (int i = 0; i < 10; i++) {
                GLES20.glReadPixels(0, 0, 256, 256, 6408, 5121, order);
            }
            final long timeRgba = System.currentTimeMillis() - currentTimeMillis2;
            final int errorRgba = GLES20.glGetError();
            if (timeRgba < bestTime && errorRgba == 0) {
                FxFrame.readFormat = 6408;
                FxFrame.readType = 5121;
                FxFrame.pixelFormat = 2;
                Logger.logInfo("FxFrame", "Modify to:RGBA8888");
            }
            // Saved even when both reads failed, in which case the current static values are
            // stored and the timing is not repeated while check_flag stays set.
            saveFormatPrefs(VideoEditorApplication.getInstance().getApplicationContext(), FxFrame.readFormat, FxFrame.readType, FxFrame.pixelFormat);
        }
        MemoryInfo.logMemoryInfo("FxFrame CheckFormat after:");
    }

    public void setRotation(float rotation) {
        Logger.logInfo("FxFrame", "FxFrame setRotation:" + rotation);
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90; the range is limited but
        // not made positive.
        this.rotation = (rotation % 360.0f);
    }

    public void setNextFx(final FxFrame nextFx) {
        this.nextFx = nextFx;
    }

    /**
     * After any path that built targets, callers get the active target's texture rather than this
     * frame's own upload texture.
     */
    public int getTextureId() {
        if (this.targets != null) {
            return (this.targets[this.activeTarget]).getTexId();
        }
        return this.textureId;
    }

    /**
     * Only checks the sign; a non-negative name that GL no longer knows still counts as valid
     * here.
     */
    public boolean isTextureValid() {
        if (this.textureId < 0) {
            Logger.logInfo("FxFrame", "isInitId id:" + this.textureId);
            return false;
        }
        return true;
    }

    /**
     * Creates the texture first when textureId is not a live texture (glIsTexture is false for
     * -1), which happens even when bitmap is null. It then uploads with blending on, records the
     * bitmap size and fit mode, and optionally runs normalizeImage.
     */
    public boolean updateFromBitmap(final Bitmap bitmap, final boolean normalize) {
        Logger.logInfo("FxFrame", "updateFromBitmap id:" + this.textureId);
        if (!GLES20.glIsTexture(this.textureId)) {
            this.prepare();
        }
        if (this.textureId < 0) {
            return false;
        }
        if (bitmap == null) {
            return false;
        }
        GLES20.glEnable(3042);
        // Clearing the flag makes the optional normalizeImage below redraw instead of returning
        // early.
        this.normalized = false;
        this.bitmap = bitmap;
        GLES20.glBindTexture(3553, this.textureId);
        // uploadBitmap writes to the texture bound just above.
        this.uploadBitmap();
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.updateFitMode(this.width, this.height, this.rotation);
        if (normalize) {
            this.normalizeImage();
        }
        GLES20.glDisable(3042);
        return true;
    }

    /**
     * Clears the screen colour, snapshots the viewport into this frame's texture, and clears both
     * targets' colour and depth so no earlier frame remains in them.
     */
    public void renderTargets() {
        GLES20.glClear(16384);
        // The 4s only set the width and height fields; copyFromScreen always copies the full
        // viewport.
        this.copyFromScreen(4, 4);
        if (this.targets != null) {
            final int viewportWidth = GlEnvironment.viewportWidth;
            final int viewportHeight = GlEnvironment.viewportHeight;
            if (this.targets[0] != null) {
                this.targets[0].applyViewport(false);
                GLES20.glClear(16640);
                this.targets[0].unbind();
            }
            if (this.targets[1] != null) {
                this.targets[1].applyViewport(false);
                GLES20.glClear(16640);
                this.targets[1].unbind();
            }
            // Each target applied its own viewport, so the screen viewport is restored explicitly.
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            GlEnvironment.restoreViewport();
        }
    }

    /**
     * Records the size even when it returns false, then uploads, updates the fit mode, sets blend
     * to 0.5 and always normalizes, because normalized was just cleared.
     */
    public boolean updateFromBuffer(final int width, final int height, final ByteBuffer byteBuffer) {
        Logger.logInfo("FxFrame", "updateFromBuffer id: " + this.textureId + "width = " + width + "height = " + height);
        this.width = width;
        this.height = height;
        if (this.textureId < 0) {
            return false;
        }
        this.normalized = false;
        GLES20.glBindTexture(3553, this.textureId);
        // unpackAlignment 0 selects 16-bit RGB565 data (2 bytes per pixel); any other value
        // expects 8-bit RGB (3 bytes per pixel), so the buffer layout must match.
        if (GlEnvironment.unpackAlignment == 0) {
            GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 33635, byteBuffer);
        } else {
            GLES20.glTexImage2D(3553, 0, 6407, width, height, 0, 6407, 5121, byteBuffer);
        }
        this.updateFitMode(width, height, this.rotation);
        this.blend = 0.5f;
        this.normalizeImage();
        return true;
    }

    /**
     * Draws bitmap into target 0 so it fits the region minus a 4-pixel margin, after an optional
     * blurred fill. Example: a 1080×1920 bitmap at rotation 0 in a 1920×1080 viewport has aspect
     * 0.5625 < 1.778, so fitWidth is set and the fill pass runs.
     */
    public boolean drawBitmapFit(final Bitmap bitmap, final int regionX, final int regionY, final int regionWidth, final int regionHeight) {
        if (this.textureId < 0) {
            return false;
        }
        final int viewportWidth = GlEnvironment.viewportWidth;
        final int viewportHeight = GlEnvironment.viewportHeight;
        // bitmap must not be null; its size is read before any other check.
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();
        GLES20.glEnable(3042);
        (this.sizeVec)[0] = bitmapWidth;
        (this.sizeVec)[1] = bitmapHeight;
        (this.sizeVec)[2] = 0.0f;
        (this.sizeVec)[3] = 0.0f;
        // sizeVec is filled first so the rotation step below can measure the rotated extents.
        this.updateFitMode((int) bitmapWidth, (int) bitmapHeight, this.rotation);
        // initTargets binds target 0, so the glClear and both passes below draw into it.
        this.initTargets(viewportWidth, viewportHeight);
        GLES20.glClear(16384);
        if (FxConfig.enableFadeIn && this.fitWidth) {
            this.viewSize = Math.min(GlEnvironment.viewportWidth, GlEnvironment.viewportHeight);
            Matrix.setIdentityM(this.modelMatrix, 0);
            // Rotating sizeVec and taking absolute values gives the on-screen box: 1920×1080 at 90
            // degrees becomes about 1080×1920.
            Matrix.rotateM(this.modelMatrix, 0, this.rotation, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMV(this.rotatedSize, 0, this.modelMatrix, 0, this.sizeVec, 0);
            final float rotatedWidth = Math.abs(this.rotatedSize[0]);
            final float rotatedHeight = Math.abs(this.rotatedSize[1]);
            Matrix.setIdentityM(this.projMatrix, 0);
            Matrix.setIdentityM(this.modelMatrix, 0);
            final float regionW = regionWidth;
            final float regionH = regionHeight;
            final float diffX = rotatedWidth - regionW;
            // Within 4 pixels of the region, the projection uses the image extent instead of the
            // region extent.
            final float orthoWidth = Math.abs(diffX) < 4.0f ? rotatedWidth : regionW;
            final float diffY = rotatedHeight - regionH;
            final float orthoHeight = Math.abs(diffY) < 4.0f ? rotatedHeight : regionH;
            final float relDiffX = Math.abs(diffX) / regionW;
            final float relDiffY = Math.abs(diffY) / regionH;
            // When either axis is within 2% of the region, the model grows by 2% so the quad
            // overlaps the region's edges.
            if (relDiffX < 0.02 || relDiffY < 0.02) {
                Matrix.scaleM(this.modelMatrix, 0, 1.02f, 1.02f, 1.0f);
            }
            final float margin = 4;
            // Bottom is the larger y and top the smaller, so y grows downward; the region minus a
            // 4-pixel margin maps to the whole target, pushing the outer 4 pixels out of view.
            Matrix.orthoM(this.projMatrix, 0, regionX + 4, regionX + orthoWidth - margin, regionY + orthoHeight - margin, regionY + 4, -1000.0f, 1000.0f);
            final float halfWidth = rotatedWidth * 0.5f;
            final float halfHeight = rotatedHeight * 0.5f;
            // Applied to a vertex in reverse order: the mesh is rotated by -rotation, scaled to
            // half the extents, then moved so its centre sits at the middle of the rotated box.
            Matrix.translateM(this.modelMatrix, 0, halfWidth, halfHeight, 0.0f);
            Matrix.scaleM(this.modelMatrix, 0, halfWidth, halfHeight, 1.0f);
            Matrix.rotateM(this.modelMatrix, 0, -this.rotation, 0.0f, 0.0f, 1.0f);
            // The upload happens here, after the matrices, and leaves blending disabled, hence the
            // glEnable that follows.
            this.updateFromBitmap(bitmap, false);
            GLES20.glEnable(3042);
            Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.modelMatrix, 0);
            FxFrame.scaleProgram.updateTargetSize();
            Matrix.setIdentityM(this.uvMatrix, 0);
            // coverScale enlarges the image to cover the whole region, and ×1.1 adds overscan.
            // Example: a 1080×1920 image in a 1920×1080 region gives max(1.778, 0.5625) × 1.1 ≈
            // 1.96.
            final float coverScale = Math.max(regionW * 1.0f / rotatedWidth, regionH * 1.0f / rotatedHeight);
            FxFrame.scaleProgram.setUniform1f("scale", coverScale * 1.1f);
            FxFrame.scaleProgram.bindTextureId(0, this.textureId);
            FxFrame.scaleProgram.setUniformMatrix4("matrix", this.finalMatrix);
            Logger.logInfo("FxFrame", "updateFromSubBitmap rotation = " + this.rotation);
            FxFrame.scaleProgram.setUniform1f("brightness", 1.0f);
            this.sizeScale.draw();
            FxFrame.scaleProgram.disable();
            // Unbind before applyBlur, which binds each target itself; the blur leaves target 0
            // bound for the foreground pass below.
            this.targets[0].unbind();
            this.applyBlur(viewportWidth, viewportHeight);
        }
        // Foreground pass: the same geometry at scale 1, drawn into target 0 over the cleared or
        // blurred contents.
        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.rotateM(this.modelMatrix, 0, this.rotation, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMV(this.rotatedSize, 0, this.modelMatrix, 0, this.sizeVec, 0);
        final float rotatedWidth = Math.abs(this.rotatedSize[0]);
        final float rotatedHeight = Math.abs(this.rotatedSize[1]);
        Matrix.setIdentityM(this.projMatrix, 0);
        Matrix.setIdentityM(this.modelMatrix, 0);
        final float regionW = regionWidth;
        final float regionH = regionHeight;
        final float diffX = rotatedWidth - regionW;
        final float orthoWidth = Math.abs(diffX) < 4.0f ? rotatedWidth : regionW;
        final float diffY = rotatedHeight - regionH;
        final float orthoHeight = Math.abs(diffY) < 4.0f ? rotatedHeight : regionH;
        final float relDiffX = Math.abs(diffX) / regionW;
        final float relDiffY = Math.abs(diffY) / regionH;
        if (relDiffX < 0.02 || relDiffY < 0.02) {
            Matrix.scaleM(this.modelMatrix, 0, 1.02f, 1.02f, 1.0f);
        }
        final float margin = 4;
        Matrix.orthoM(this.projMatrix, 0, regionX + 4, regionX + orthoWidth - margin, regionY + orthoHeight - margin, regionY + 4, -1000.0f, 1000.0f);
        final float halfWidth = rotatedWidth * 0.5f;
        final float halfHeight = rotatedHeight * 0.5f;
        Matrix.translateM(this.modelMatrix, 0, halfWidth, halfHeight, 0.0f);
        Matrix.scaleM(this.modelMatrix, 0, halfWidth, halfHeight, 1.0f);
        Matrix.rotateM(this.modelMatrix, 0, -this.rotation, 0.0f, 0.0f, 1.0f);
        // Uploads the bitmap here whether or not the fill pass already did.
        this.updateFromBitmap(bitmap, false);
        GLES20.glEnable(3042);
        Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.modelMatrix, 0);
        FxFrame.scaleProgram.updateTargetSize();
        Matrix.setIdentityM(this.uvMatrix, 0);
        FxFrame.scaleProgram.setUniform1f("scale", 1.0f);
        FxFrame.scaleProgram.setUniform1f("brightness", 1.0f);
        FxFrame.scaleProgram.bindTextureId(0, this.textureId);
        FxFrame.scaleProgram.setUniformMatrix4("matrix", this.finalMatrix);
        this.sizeScale.draw();
        FxFrame.scaleProgram.disable();
        GLES20.glDisable(3042);
        // Unbinding and restoring the viewport returns drawing to the screen; the result is read
        // through getTextureId.
        this.targets[0].unbind();
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GlEnvironment.restoreViewport();
        if (FxRender.isOutputRenderMode()) {
            boolean enableEmboss = FxConfig.enableEmboss;
        }
        return true;
    }

    /**
     * Samples fxFrame through videoScaleProgram, with its coordinates mapped by videoMatrix, and
     * draws it into the region. Fit mode ignores rotation here, and a zero frame size returns
     * before any drawing.
     */
    public void drawFxFrame(final FxFrame fxFrame, final float[] videoMatrix, final int frameWidth, final int frameHeight, final int regionX, final int regionY, final int regionWidth, final int regionHeight) {
        final int viewportWidth = GlEnvironment.viewportWidth;
        final int viewportHeight = GlEnvironment.viewportHeight;
        final float frameW = frameWidth;
        final float frameH = frameHeight;
        this.updateFitMode(frameWidth, frameHeight, 0.0f);
        if (frameW == 0.0f || frameH == 0.0f) {
            return;
        }
        this.computeFullScale(frameW, frameH, viewportWidth, viewportHeight);
        // Targets are only used for edge detection or the blurred fill; otherwise the frame is
        // drawn to the current framebuffer and copied into this frame's texture at the end.
        final boolean useTargets = FxConfig.enableEdgeDetect || (FxConfig.enableFadeIn && this.fitWidth);
        if (useTargets) {
            this.initTargets(viewportWidth, viewportHeight);
        }
        GLES20.glClear(16384);
        if (FxConfig.enableFadeIn && this.fitWidth) {
            this.viewSize = Math.min(GlEnvironment.viewportWidth, GlEnvironment.viewportHeight);
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.setIdentityM(this.projMatrix, 0);
            final float regionW = regionWidth;
            final float regionH = regionHeight;
            // Uses the frame size directly, not rotated extents as the bitmap and raw-buffer paths
            // do, though the model still rotates by -rotation.
            final float diffX = frameW - regionW;
            final float orthoWidth = Math.abs(diffX) < 4.0f ? frameW : regionW;
            final float diffY = frameH - regionH;
            final float orthoHeight = Math.abs(diffY) < 4.0f ? frameH : regionH;
            final float relDiffX = Math.abs(diffX) / regionW;
            final float relDiffY = Math.abs(diffY) / regionH;
            if (relDiffX < 0.02 || relDiffY < 0.02) {
                Matrix.scaleM(this.modelMatrix, 0, 1.02f, 1.02f, 1.0f);
            }
            final float margin = 4;
            Matrix.orthoM(this.projMatrix, 0, regionX + 4, regionX + orthoWidth - margin, regionY + orthoHeight - margin, regionY + 4, -1000.0f, 1000.0f);
            final float halfWidth = frameW * 0.5f;
            final float halfHeight = frameH * 0.5f;
            Matrix.translateM(this.modelMatrix, 0, halfWidth, halfHeight, 0.0f);
            Matrix.scaleM(this.modelMatrix, 0, halfWidth, halfHeight, 1.0f);
            Matrix.rotateM(this.modelMatrix, 0, -this.rotation, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.modelMatrix, 0);
            FxFrame.videoScaleProgram.updateTargetSize();
            FxFrame.videoScaleProgram.setUniformMatrix4("matrix", this.finalMatrix);
            FxFrame.videoScaleProgram.setUniformMatrix4("video_matrix", videoMatrix);
            FxFrame.videoScaleProgram.setUniform1f("brightness", 1.0f);
            // Background overscan is 1.4 here instead of 1.1. Example: a 720×1280 frame in a
            // 1280×720 region gives max(1.778, 0.5625) × 1.4 ≈ 2.49.
            final float coverScale = Math.max(regionW * 1.0f / frameW, regionH * 1.0f / frameH);
            FxFrame.videoScaleProgram.setUniform1f("scale", coverScale * 1.4f);
            FxFrame.videoScaleProgram.bindTexture(0, fxFrame);
            this.sizeScale.draw();
            FxFrame.videoScaleProgram.disable();
            this.targets[0].unbind();
            this.applyBlur(viewportWidth, viewportHeight);
        }
        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.setIdentityM(this.projMatrix, 0);
        final float regionW = regionWidth;
        final float regionH = regionHeight;
        final float diffX = frameW - regionW;
        final float orthoWidth = Math.abs(diffX) < 4.0f ? frameW : regionW;
        final float diffY = frameH - regionH;
        final float orthoHeight = Math.abs(diffY) < 4.0f ? frameH : regionH;
        final float relDiffX = Math.abs(diffX) / regionW;
        final float relDiffY = Math.abs(diffY) / regionH;
        if (relDiffX < 0.02 || relDiffY < 0.02) {
            Matrix.scaleM(this.modelMatrix, 0, 1.02f, 1.02f, 1.0f);
        }
        final float margin = 4;
        Matrix.orthoM(this.projMatrix, 0, regionX + 4, regionX + orthoWidth - margin, regionY + orthoHeight - margin, regionY + 4, -1000.0f, 1000.0f);
        final float halfWidth = frameW * 0.5f;
        final float halfHeight = frameH * 0.5f;
        Matrix.translateM(this.modelMatrix, 0, halfWidth, halfHeight, 0.0f);
        Matrix.scaleM(this.modelMatrix, 0, halfWidth, halfHeight, 1.0f);
        Matrix.rotateM(this.modelMatrix, 0, -this.rotation, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.modelMatrix, 0);
        FxFrame.videoScaleProgram.updateTargetSize();
        FxFrame.videoScaleProgram.setUniformMatrix4("matrix", this.finalMatrix);
        FxFrame.videoScaleProgram.setUniformMatrix4("video_matrix", videoMatrix);
        FxFrame.videoScaleProgram.setUniform1f("brightness", 1.0f);
        Matrix.setIdentityM(this.uvMatrix, 0);
        FxFrame.videoScaleProgram.setUniform1f("scale", 1.0f);
        FxFrame.videoScaleProgram.bindTexture(0, fxFrame);
        this.sizeScale.draw();
        FxFrame.videoScaleProgram.disable();
        // With targets, target 0 holds the result; without them the frame sits on the current
        // framebuffer, so it is copied into this frame's texture.
        if (useTargets) {
            this.targets[0].unbind();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            GlEnvironment.restoreViewport();
        } else {
            this.copyFromScreen(viewportWidth, viewportHeight);
        }
    }

    /**
     * Same flow as drawBitmapFit, but for pixel data already in a buffer. The upload format
     * follows GlEnvironment.unpackAlignment as in updateFromBuffer, and the upload happens before
     * the zero-size check, which then returns false without drawing.
     */
    public boolean updateFromRawBuffer(final ByteBuffer byteBuffer, final int frameWidth, final int frameHeight, final int regionX, final int regionY, final int regionWidth, final int regionHeight) {
        if (this.textureId < 0) {
            return false;
        }
        GLES20.glBindTexture(3553, this.textureId);
        if (GlEnvironment.unpackAlignment == 0) {
            GLES20.glTexImage2D(3553, 0, 6407, frameWidth, frameHeight, 0, 6407, 33635, byteBuffer);
        } else {
            GLES20.glTexImage2D(3553, 0, 6407, frameWidth, frameHeight, 0, 6407, 5121, byteBuffer);
        }
        final int viewportWidth = GlEnvironment.viewportWidth;
        final int viewportHeight = GlEnvironment.viewportHeight;
        final float frameW = frameWidth;
        final float frameH = frameHeight;
        if (frameW == 0.0f || frameH == 0.0f) {
            return false;
        }
        final float rotation = this.rotation;
        this.updateFitMode(frameWidth, frameHeight, rotation);
        (this.sizeVec)[0] = frameW;
        (this.sizeVec)[1] = frameH;
        (this.sizeVec)[2] = 0.0f;
        (this.sizeVec)[3] = 0.0f;
        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.rotateM(this.modelMatrix, 0, rotation, 0.0f, 0.0f, 1.0f);
        // Rotated extents are taken before modelMatrix is reset, and both passes reuse them.
        Matrix.multiplyMV(this.rotatedSize, 0, this.modelMatrix, 0, this.sizeVec, 0);
        final float rotatedWidth = Math.abs(this.rotatedSize[0]);
        final float rotatedHeight = Math.abs(this.rotatedSize[1]);
        // Unlike drawFxFrame, this path always uses targets, so its result is always read from
        // target 0.
        this.initTargets(viewportWidth, viewportHeight);
        GLES20.glClear(16384);
        if (FxConfig.enableFadeIn && this.fitWidth) {
            this.viewSize = Math.min(GlEnvironment.viewportWidth, GlEnvironment.viewportHeight);
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.setIdentityM(this.projMatrix, 0);
            final float regionW = regionWidth;
            final float regionH = regionHeight;
            final float diffX = rotatedWidth - regionW;
            final float orthoWidth = Math.abs(diffX) < 4.0f ? rotatedWidth : regionW;
            final float diffY = rotatedHeight - regionH;
            final float orthoHeight = Math.abs(diffY) < 4.0f ? rotatedHeight : regionH;
            final float relDiffX = Math.abs(diffX) / regionW;
            final float relDiffY = Math.abs(diffY) / regionH;
            if (relDiffX < 0.02 || relDiffY < 0.02) {
                Matrix.scaleM(this.modelMatrix, 0, 1.02f, 1.02f, 1.0f);
            }
            final float margin = 4;
            Matrix.orthoM(this.projMatrix, 0, regionX + 4, regionX + orthoWidth - margin, regionY + orthoHeight - margin, regionY + 4, -1000.0f, 1000.0f);
            final float halfWidth = rotatedWidth * 0.5f;
            final float halfHeight = rotatedHeight * 0.5f;
            Matrix.translateM(this.modelMatrix, 0, halfWidth, halfHeight, 0.0f);
            Matrix.scaleM(this.modelMatrix, 0, halfWidth, halfHeight, 1.0f);
            Matrix.rotateM(this.modelMatrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
            Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.modelMatrix, 0);
            // Example: a 1280×720 frame at 90 degrees becomes 720×1280; in a 1920×1080 region that
            // gives max(2.667, 0.844) × 1.1 ≈ 2.93.
            final float coverScale = Math.max(regionW * 1.0f / rotatedWidth, regionH * 1.0f / rotatedHeight);
            FxFrame.scaleProgram.updateTargetSize();
            FxFrame.scaleProgram.setUniform1f("scale", coverScale * 1.1f);
            FxFrame.scaleProgram.setUniformMatrix4("matrix", this.finalMatrix);
            FxFrame.scaleProgram.setUniform1f("brightness", 1.0f);
            FxFrame.scaleProgram.bindTextureId(0, this.textureId);
            this.sizeScale.draw();
            FxFrame.scaleProgram.disable();
            this.targets[0].unbind();
            this.applyBlur(viewportWidth, viewportHeight);
        }
        Matrix.setIdentityM(this.modelMatrix, 0);
        Matrix.setIdentityM(this.projMatrix, 0);
        final float regionW = regionWidth;
        final float regionH = regionHeight;
        final float diffX = rotatedWidth - regionW;
        final float orthoWidth = Math.abs(diffX) < 4.0f ? rotatedWidth : regionW;
        final float diffY = rotatedHeight - regionH;
        final float orthoHeight = Math.abs(diffY) < 4.0f ? rotatedHeight : regionH;
        final float relDiffX = Math.abs(diffX) / regionW;
        final float relDiffY = Math.abs(diffY) / regionH;
        if (relDiffX < 0.02 || relDiffY < 0.02) {
            Matrix.scaleM(this.modelMatrix, 0, 1.02f, 1.02f, 1.0f);
        }
        final float margin = 4;
        Matrix.orthoM(this.projMatrix, 0, regionX + 4, regionX + orthoWidth - margin, regionY + orthoHeight - margin, regionY + 4, -1000.0f, 1000.0f);
        final float halfWidth = rotatedWidth * 0.5f;
        final float halfHeight = rotatedHeight * 0.5f;
        Matrix.translateM(this.modelMatrix, 0, halfWidth, halfHeight, 0.0f);
        Matrix.scaleM(this.modelMatrix, 0, halfWidth, halfHeight, 1.0f);
        Matrix.rotateM(this.modelMatrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
        Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.modelMatrix, 0);
        FxFrame.scaleProgram.updateTargetSize();
        FxFrame.scaleProgram.setUniform1f("brightness", 1.0f);
        FxFrame.scaleProgram.setUniform1f("scale", 1.0f);
        FxFrame.scaleProgram.setUniformMatrix4("matrix", this.finalMatrix);
        FxFrame.scaleProgram.bindTextureId(0, this.textureId);
        this.sizeScale.draw();
        FxFrame.scaleProgram.disable();
        this.targets[0].unbind();
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GlEnvironment.restoreViewport();
        // Cleared so a later normalizeImage redraws from the new texture content.
        this.normalized = false;
        return true;
    }

    /**
     * Adopts an external texture and its size without changing sharedTexture; textureCreated makes
     * isReady true.
     */
    public void setTextureInfo(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
        this.textureCreated = true;
    }

    /**
     * Resizes this texture to the viewport with uninitialised storage, then copies the lower-left
     * viewport area of the current read framebuffer into it; the arguments only update the width
     * and height fields.
     */
    public void copyFromScreen(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(3553, this.textureId);
        GLES20.glTexImage2D(3553, 0, 6407, GlEnvironment.viewportWidth, GlEnvironment.viewportHeight, 0, 6407, 5121, null);
        GLES20.glCopyTexImage2D(3553, 0, 6407, 0, 0, GlEnvironment.viewportWidth, GlEnvironment.viewportHeight, 0);
    }

    /**
     * Fits the frame inside the viewport, keeping aspect when keepAspect is set, optionally over a
     * blurred fill drawn from fxFrame; it marks the frame normalized, so a later normalizeImage
     * does nothing.
     */
    public void drawWithMatrix(final FxFrame fxFrame, final float[] videoMatrix, final int width, final int height) {
        this.width = width;
        this.height = height;
        this.normalized = true;
        this.updateFitMode(this.width, this.height, this.rotation);
        GLES20.glClear(16640);
        final int viewportWidth = GlEnvironment.viewportWidth;
        final int viewportHeight = GlEnvironment.viewportHeight;
        this.viewWidth = viewportWidth;
        this.viewHeight = viewportHeight;
        final float viewW = viewportWidth;
        final float scaledViewW = viewW * 1.0f;
        final float viewH = viewportHeight;
        final float viewRatio = scaledViewW / viewH;
        int clipWidth = this.width;
        int clipHeight = this.height;
        // Sides are swapped for any angle that is not a multiple of 180, not only for quarter
        // turns.
        if (this.rotation % 180.0f != 0.0f) {
            clipWidth = this.height;
            clipHeight = this.width;
        }
        float drawWidth = clipWidth;
        final float clipH = clipHeight;
        float clipRatio = drawWidth * 1.0f / clipH;
        // Ratios within 3% of the viewport's are treated as equal, so near matches fill the view.
        if (Math.abs(viewRatio - clipRatio) <= viewRatio * 0.03) {
            clipRatio = viewRatio;
        }
        boolean fillsView;
        float drawHeight;
        float fittedWidth;
        // Four cases, by viewport orientation and by which ratio is wider. Example: a 1920×1080
        // viewport (1.778) and a 1080×1920 clip (0.5625) give width 1080/1920×1080 = 607.5 and
        // height 1080, a pillarboxed picture.
        if (viewportWidth >= viewportHeight) {
            if (viewRatio >= clipRatio) {
                fittedWidth = viewH / clipH * drawWidth;
                fillsView = Math.abs(fittedWidth - viewW) <= viewportWidth * 0.03;
                if (!(fittedWidth > viewW)) {
                    drawHeight = viewH;
                } else {
                    drawHeight = viewW / drawWidth * clipH;
                    fittedWidth = viewW;
                }
            } else {
                drawHeight = viewW / drawWidth * clipH;
                fillsView = Math.abs(drawHeight - viewH) <= viewportHeight * 0.03;
                if (drawHeight > viewH) {
                    fittedWidth = viewH / clipH * drawWidth;
                    drawHeight = viewH;
                } else {
                    fittedWidth = viewW;
                }
            }
        } else if (viewRatio >= clipRatio) {
            fittedWidth = viewH / clipH * drawWidth;
            fillsView = Math.abs(fittedWidth - viewW) <= viewportWidth * 0.03;
            if (fittedWidth > viewW) {
                drawHeight = viewW / drawWidth * clipH;
                fittedWidth = viewW;
            } else {
                drawHeight = viewH;
            }
        } else {
            drawHeight = viewW / drawWidth * clipH;
            fillsView = Math.abs(drawHeight - viewH) <= viewportHeight * 0.03;
            if (!(drawHeight > viewH)) {
                fittedWidth = viewW;
            } else {
                fittedWidth = viewH / this.height * drawWidth;
                drawHeight = viewH;
            }
        }
        // fillsView is set when the fitted side lands within 3% of the viewport side; the picture
        // then stretches to the whole viewport.
        if (fillsView) {
            fittedWidth = viewW;
            drawHeight = viewH;
        }
        // Without keepAspect the height becomes the frame's own height and the width stays the
        // unscaled clip width.
        if (!this.keepAspect) {
            drawHeight = this.height;
        } else {
            drawWidth = fittedWidth;
        }
        // Swapped back into the frame's unrotated axes, which the shader rotates later.
        if (this.rotation % 180.0f != 0.0f) {
            final float swap = drawWidth;
            drawWidth = drawHeight;
            drawHeight = swap;
        }
        // bound_scale for the foreground. Example: 607.5 by 1080 at rotation 0 in 1920×1080, where
        // the 1080 extent does not fit strictly and y overflows more than x, so the result is
        // 1080/1080 = 1.
        final float computeScale = this.computeScale(drawWidth, drawHeight, viewW, viewH);
        Logger.logInfo("FxFrame", "s=" + computeScale + "s_full =" + this.computeFullScale(drawWidth, drawHeight, viewW, viewH));
        final boolean useTargets = FxConfig.enableEdgeDetect || (FxConfig.enableFadeIn && this.fitWidth);
        if (useTargets) {
            this.initTargets(viewportWidth, viewportHeight);
        }
        GLES20.glClear(16384);
        if (FxConfig.enableFadeIn && this.fitWidth) {
            // This viewSize and viewAspect make orthoX and orthoY both 1, so matrix_4_scale is a
            // -1..1 orthographic matrix.
            this.viewSize = GlEnvironment.viewportWidth;
            this.viewAspect = (float) GlEnvironment.viewportHeight / GlEnvironment.viewportWidth;
            Logger.logInfo("FxFrame", "apw = " + drawWidth + "aph =" + drawHeight);
            Logger.logInfo("FxFrame", "w = " + viewportWidth + "h =" + viewportHeight);
            Logger.logInfo("FxFrame", "after OpenGLEnvVariables.viewport_width = " + GlEnvironment.viewportWidth + "OpenGLEnvVariables.viewport_height = " + GlEnvironment.viewportHeight);
            FxFrame.videoProgram.updateTargetSize();
            FxFrame.videoProgram.setUniform1f("aspect_width", drawWidth);
            FxFrame.videoProgram.setUniform1f("aspect_height", drawHeight);
            FxFrame.videoProgram.setUniform1f("rot", this.toRadians(this.rotation));
            // In background mode the shader divides y by aspect_width/aspect_height × bound_scale.
            // Example: 607.5/1080 = 0.5625 and 1080/1920 = 0.5625 give 0.316, stretching y about
            // 3.16 times while x keeps the mesh's size.
            FxFrame.videoProgram.setUniform1f("bound_scale", (this.viewHeight + 0.0f) / (this.viewWidth + 0.0f));
            FxFrame.videoProgram.setUniformMatrix4("video_matrix", videoMatrix);
            FxFrame.videoProgram.setUniform1i("isBackgnd", 1);
            FxFrame.videoProgram.setUniform1f("brightness", 1.0f);
            final float orthoX = scaledViewW / this.viewSize;
            final float orthoY = viewH * 1.0f / (this.viewSize * this.viewAspect);
            Math.min(orthoX, orthoY);
            Matrix.setIdentityM(this.modelMatrix, 0);
            Matrix.orthoM(this.modelMatrix, 0, -orthoX, orthoX, -orthoY, orthoY, -1.0f, 1.0f);
            FxFrame.videoProgram.setUniformMatrix4("matrix_4_scale", this.modelMatrix);
            FxFrame.videoProgram.bindTexture(0, fxFrame);
            if (this.flipHorizontal) {
                FxFrame.videoProgram.setUniform1i("flipH", 1);
            } else {
                FxFrame.videoProgram.setUniform1i("flipH", 0);
            }
            this.sizeScale.draw();
            FxFrame.videoProgram.disable();
            this.targets[0].unbind();
            this.applyBlur(viewportWidth, viewportHeight);
        }
        FxFrame.videoProgram.updateTargetSize();
        // Sizes are rescaled by the ratio of target texture size to viewport, with axes crossed
        // for angles that are not multiples of 180, since the shader divides the rotated position
        // by hl_target_size.
        if (useTargets) {
            final float targetWidth = this.targets[0].getTexWidth();
            final float targetHeight = this.targets[0].getTexHeight();
            if (this.rotation % 180.0f != 0.0f) {
                FxFrame.videoProgram.setUniform1f("aspect_width", targetHeight * drawWidth / viewH);
                FxFrame.videoProgram.setUniform1f("aspect_height", targetWidth * drawHeight / viewW);
            } else {
                FxFrame.videoProgram.setUniform1f("aspect_width", targetWidth * drawWidth / viewW);
                FxFrame.videoProgram.setUniform1f("aspect_height", targetHeight * drawHeight / viewH);
            }
        } else {
            FxFrame.videoProgram.setUniform1f("aspect_width", drawWidth);
            FxFrame.videoProgram.setUniform1f("aspect_height", drawHeight);
        }
        FxFrame.videoProgram.setUniform1f("rot", this.toRadians(this.rotation));
        FxFrame.videoProgram.setUniform1f("bound_scale", computeScale);
        FxFrame.videoProgram.setUniformMatrix4("video_matrix", videoMatrix);
        FxFrame.videoProgram.setUniform1i("isBackgnd", 0);
        FxFrame.videoProgram.setUniform1f("brightness", 1.0f);
        FxFrame.videoProgram.setUniform1i("gaussBlur", 0);
        Matrix.setIdentityM(this.modelMatrix, 0);
        FxFrame.videoProgram.setUniformMatrix4("matrix_4_scale", this.modelMatrix);
        FxFrame.videoProgram.bindTextureId(0, this.textureId);
        if (this.flipHorizontal) {
            FxFrame.videoProgram.setUniform1i("flipH", 1);
        } else {
            FxFrame.videoProgram.setUniform1i("flipH", 0);
        }
        this.sizeScale.draw();
        FxFrame.videoProgram.disable();
        if (useTargets) {
            this.targets[0].unbind();
            GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
            GlEnvironment.restoreViewport();
        } else {
            this.copyFromScreen(viewportWidth, viewportHeight);
        }
    }

    /**
     * clear resets position and limit but leaves the buffer's bytes unchanged.
     */
    public void setPixelBuffer(final ByteBuffer pixelBuffer) {
        this.pixelBuffer = pixelBuffer;
        ((Buffer) this.pixelBuffer).clear();
    }

    /**
     * Reads the lower-left width×height area in the format chosen by checkFormat; from position 0
     * the buffer must hold width×height×bytes-per-pixel, as reallocBuffer sizes it.
     */
    public void readPixels(final int width, final int height) {
        ((Buffer) this.pixelBuffer).position(0);
        GLES20.glReadPixels(0, 0, width, height, FxFrame.readFormat, FxFrame.readType, this.pixelBuffer);
    }

    /**
     * Always reads RGB565, 2 bytes per pixel, whatever checkFormat chose.
     */
    public void readPixelsDefault(final int width, final int height) {
        ((Buffer) this.pixelBuffer).position(0);
        GLES20.glReadPixels(0, 0, width, height, 6407, 33635, this.pixelBuffer);
    }

    public ByteBuffer getPixelBuffer() {
        return this.pixelBuffer;
    }

    /**
     * Sizes a direct, native-order buffer from width, height and pixelFormat, plus 128 spare
     * bytes. Example: 640×360 with pixelFormat 2 gives 230400×4 + 128 = 921728 bytes; an unknown
     * code falls back to 2 bytes per pixel.
     */
    protected void reallocBuffer() {
        final int pixelCount = this.width * this.height;
        Logger.logInfo("FxFrame", "ReallocBuffer size:" + pixelCount + " width:" + this.width + " height:" + this.height + " pixel_format:" + FxFrame.pixelFormat);
        MemoryInfo.logMemoryInfo("FxFrame ReallocBuffer before:");
        int bufferSize;
        switch (FxFrame.pixelFormat) {
            case 1: {
                bufferSize = pixelCount * 2;
                break;
            }
            case 2: {
                bufferSize = pixelCount * 4;
                break;
            }
            case 3: {
                bufferSize = pixelCount * 3;
                break;
            }
            default: {
                bufferSize = pixelCount * 2;
                break;
            }
        }
        bufferSize += 128;
        this.pixelBuffer = null;
        this.pixelBuffer = ByteBuffer.allocateDirect(bufferSize).order(ByteOrder.nativeOrder());
        ((Buffer) this.pixelBuffer).clear();
        ((Buffer) this.pixelBuffer).position(0);
        MemoryInfo.logMemoryInfo("FxFrame ReallocBuffer after:");
    }

    /**
     * Tries glGenTextures up to four times while glGetError reports an error; on lasting failure
     * it logs and returns with textureCreated still false and no parameters set. The counter goes
     * 4 before the first try, then 3, 2, 1, 0.
     */
    protected void createTexture() {
        final int[] array = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        int length = 4;
        int error;
        do {
            GLES20.glGenTextures(1, array, 0);
            this.textureId = array[0];
            // Logs from the second attempt on.
            if (length < 4) {
                Logger.logInfo("FxFrame", "bad texture!!!!!!, counter = " + length);
            }
            --length;
        } while ((error = GLES20.glGetError()) != 0 && length > 0);
        if (error != 0) {
            Logger.logInfo("FxFrame", "MakeTextureNew error , counter = " + length);
            return;
        }
        this.setTextureParams();
        this.textureCreated = true;
    }

    /**
     * Uploads the bitmap at level 0 of whatever texture is bound, in the bitmap's own format;
     * callers bind textureId first.
     */
    protected void uploadBitmap() {
        GLUtils.texImage2D(3553, 0, this.bitmap, 0);
    }

    /**
     * Clamp-to-edge wrapping and linear filtering without mipmaps, which ES 2.0 requires for a
     * texture whose sides are not powers of two to be complete.
     */
    protected void setTextureParams() {
        GLES20.glBindTexture(3553, this.textureId);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
    }

    /**
     * Sets fitWidth when the clip, with sides swapped for angles that are not multiples of 180,
     * has a narrower aspect than the viewport. Example: 1080×1920 at 0 degrees in 1920×1080 gives
     * 0.5625 < 1.778, so true; at 90 degrees it becomes 1920×1080, and 1.778 is not less, so
     * false.
     */
    public void updateFitMode(int clipWidth, int clipHeight, final float rotation) {
        if (rotation % 180.0f != 0.0f) {
            final int swap = clipHeight;
            clipHeight = clipWidth;
            clipWidth = swap;
        }
        Logger.logInfo("FxFrame", "clipWidth1 = " + clipWidth + "clipHeight1 = " + clipHeight + "rotation =" + rotation);
        final float clipAspect = (float) clipWidth / clipHeight;
        final float viewportAspect = (float) GlEnvironment.viewportWidth / GlEnvironment.viewportHeight;
        Logger.logInfo("FxFrame", " " + clipAspect + "viewAspect = " + viewportAspect);
        if (clipAspect < viewportAspect) {
            this.fitWidth = true;
        } else {
            this.fitWidth = false;
        }
    }

    /**
     * Redraws this frame's own texture, fitted and rotated into the viewport, into target 0 over
     * an optional blurred fill; it does nothing while normalized is set.
     */
    public void normalizeImage() {
        if (this.normalized) {
            return;
        }
        this.normalized = true;
        GLES20.glClear(16640);
        final int viewportWidth = GlEnvironment.viewportWidth;
        final int viewportHeight = GlEnvironment.viewportHeight;
        Logger.logInfo("FxFrame", "NormalizeImage init rotation = " + this.rotation + "viewport_width  =" + GlEnvironment.viewportWidth + "viewport_height =" + GlEnvironment.viewportHeight);
        this.viewWidth = viewportWidth;
        this.viewHeight = viewportHeight;
        final float viewW = viewportWidth;
        final float viewH = viewportHeight;
        final float viewRatio = viewW * 1.0f / viewH;
        int clipWidth = this.width;
        int clipHeight = this.height;
        if (this.rotation % 180.0f != 0.0f) {
            clipWidth = this.height;
            clipHeight = this.width;
        }
        Logger.logInfo("FxFrame", "after rotation " + this.rotation + "clipWidth =" + clipWidth + "clipHeight=" + clipHeight);
        final float clipW = clipWidth;
        final float clipH = clipHeight;
        float clipRatio = clipW * 1.0f / clipH;
        if (Math.abs(viewRatio - clipRatio) <= viewRatio * 0.03) {
            clipRatio = viewRatio;
        }
        boolean fillsView;
        float drawHeight;
        float drawWidth;
        // The same four fit cases as drawWithMatrix; here drawWidth and drawHeight end up as the
        // fitted size.
        if (viewportWidth >= viewportHeight) {
            if (viewRatio >= clipRatio) {
                drawWidth = viewH / clipH * clipW;
                fillsView = Math.abs(drawWidth - viewW) <= viewportWidth * 0.03;
                if (!(drawWidth > viewW)) {
                    drawHeight = viewH;
                } else {
                    drawHeight = viewW / clipW * clipH;
                    drawWidth = viewW;
                }
            } else {
                drawHeight = viewW / clipW * clipH;
                fillsView = Math.abs(drawHeight - viewH) <= viewportHeight * 0.03;
                if (drawHeight > viewH) {
                    drawWidth = viewH / clipH * clipW;
                    drawHeight = viewH;
                } else {
                    drawWidth = viewW;
                }
            }
        } else if (viewRatio >= clipRatio) {
            drawWidth = viewH / clipH * clipW;
            fillsView = Math.abs(drawWidth - viewW) <= viewportWidth * 0.03;
            if (drawWidth > viewW) {
                drawHeight = viewW / clipW * clipH;
                drawWidth = viewW;
            } else {
                drawHeight = viewH;
            }
        } else {
            drawHeight = viewW / clipW * clipH;
            fillsView = Math.abs(drawHeight - viewH) <= viewportHeight * 0.03;
            if (!(drawHeight > viewH)) {
                drawWidth = viewW;
            } else {
                drawWidth = viewH / this.height * clipW;
                drawHeight = viewH;
            }
        }
        if (fillsView) {
            drawWidth = viewW;
            drawHeight = viewH;
        }
        // Without keepAspect the raw height and the clip width are used unchanged.
        if (!this.keepAspect) {
            drawHeight = this.height;
            drawWidth = clipW;
        }
        if (this.rotation % 180.0f != 0.0f) {
            final float swap = drawHeight;
            drawHeight = drawWidth;
            drawWidth = swap;
        }
        final float computeScale = this.computeScale(drawWidth, drawHeight, viewW, viewH);
        this.initTargets(viewportWidth, viewportHeight);
        GLES20.glClear(16384);
        // The fill pass only runs for fitWidth images when FxConfig.enableFadeIn is on.
        if (FxConfig.enableFadeIn && this.fitWidth) {
            this.copyProgram.updateTargetSize();
            float imgWidth = this.width;
            float imgHeight = this.height;
            if (this.rotation % 180.0f != 0.0f) {
                imgWidth = this.height;
                imgHeight = this.width;
            }
            Logger.logInfo("FxFrame", "imgWidth =" + imgWidth + "imgHeight = " + imgHeight);
            float coverScale;
            // Cover scale: a landscape image is first scaled to the view height, a portrait or
            // square one to the view width, and the other axis is then checked. Example: 1080×1920
            // in 1920×1080 gives 1920/1080 = 1.778, and 1920×1.778 ≈ 3413 already covers 1080.
            if (imgWidth > imgHeight) {
                coverScale = (viewH + 0.0f) / imgHeight;
                if (imgWidth * coverScale < viewW) {
                    coverScale = viewW / imgWidth;
                }
            } else {
                coverScale = (viewW + 0.0f) / imgWidth;
                if (imgHeight * coverScale < viewH) {
                    coverScale = viewH / imgHeight;
                }
            }
            final float halfViewWidth = viewW * 0.5f;
            final float halfViewHeight = viewH * 0.5f;
            final float halfImgWidth = imgWidth * 0.5f * coverScale;
            final float halfImgHeight = imgHeight * 0.5f * coverScale;
            // Centred ortho over the viewport in pixels; uvMatrix here acts as a model matrix that
            // scales the mesh to half the covered image size, rotates it and flips y.
            Matrix.orthoM(this.projMatrix, 0, -halfViewWidth, halfViewWidth, -halfViewHeight, halfViewHeight, -10.0f, 10.0f);
            Matrix.setIdentityM(this.uvMatrix, 0);
            Matrix.scaleM(this.uvMatrix, 0, halfImgWidth, halfImgHeight, 1.0f);
            Matrix.rotateM(this.uvMatrix, 0, this.rotation, 0.0f, 0.0f, 1.0f);
            Matrix.scaleM(this.uvMatrix, 0, 1.0f, -1.0f, 1.0f);
            Matrix.multiplyMM(this.finalMatrix, 0, this.projMatrix, 0, this.uvMatrix, 0);
            this.copyProgram.setUniformMatrix4("matrix", this.finalMatrix);
            this.copyProgram.bindTextureId(0, this.textureId);
            this.sizeScale.draw();
            this.copyProgram.disable();
            this.targets[0].unbind();
            this.applyBlur(viewportWidth, viewportHeight);
        }
        // Foreground with the instance program; the aspect sizes are rescaled by
        // target-to-viewport size ratios as in drawWithMatrix.
        this.program.updateTargetSize();
        final float targetWidth = this.targets[0].getTexWidth();
        final float targetHeight = this.targets[0].getTexHeight();
        Logger.logInfo("FxFrame", "targetWidth = " + targetWidth + "targetHeight = " + targetHeight + "apw =" + drawWidth + "aph= " + drawHeight + "w=" + viewportWidth + "h=" + viewportHeight + "rotation=" + this.rotation);
        if (this.rotation % 180.0f != 0.0f) {
            this.program.setUniform1f("aspect_width", targetHeight * drawWidth / viewH);
            this.program.setUniform1f("aspect_height", targetWidth * drawHeight / viewW);
        } else {
            this.program.setUniform1f("aspect_width", targetWidth * drawWidth / viewW);
            this.program.setUniform1f("aspect_height", targetHeight * drawHeight / viewH);
        }
        this.program.setUniform1f("rot", this.toRadians(this.rotation));
        this.program.setUniform1f("bound_scale", computeScale);
        this.program.setUniform1f("brightness", 1.0f);
        Matrix.setIdentityM(this.modelMatrix, 0);
        this.program.setUniformMatrix4("matrix", this.modelMatrix);
        this.program.bindTextureId(0, this.textureId);
        if (this.flipHorizontal) {
            this.program.setUniform1i("flipH", 1);
        } else {
            this.program.setUniform1i("flipH", 0);
        }
        this.sizeScale.draw();
        this.program.disable();
        this.targets[0].unbind();
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GlEnvironment.restoreViewport();
    }

    /**
     * Shrinks this texture's storage to 2×2, pushes both targets back to the shared pool and nulls
     * targets, so getTextureId falls back to textureId and the next initTargets may receive
     * targets another frame released.
     */
    void releaseTargets() {
        GLES20.glBindTexture(3553, this.textureId);
        GLES20.glTexImage2D(3553, 0, 6407, 2, 2, 0, 6407, 5121, null);
        if (this.targets == null) {
            return;
        }
        if (this.targets[0] != null) {
            FxFrame.targetPool.push(this.targets[0]);
        }
        if (this.targets[1] != null) {
            FxFrame.targetPool.push(this.targets[1]);
        }
        this.targets = null;
    }

    /**
     * Puts the corners at ±width and ±height, rotates them and keeps the largest x and y, never
     * below 0. When both fit, it returns the ratio for the axis with more slack; otherwise, the
     * ratio for the axis that overflows more. Example: 600×1080 at 0 degrees in 1920×1080 gives 1
     * from the y axis.
     */
    float computeScale(final float width, final float height, final float boundWidth, final float boundHeight) {
        final Point2F[] array = new Point2F[4];
        array[0] = new Point2F(-1.0f, -1.0f);
        array[1] = new Point2F(1.0f, -1.0f);
        array[2] = new Point2F(1.0f, 1.0f);
        array[3] = new Point2F(-1.0f, 1.0f);
        final float cos = (float) Math.cos(this.toRadians(this.rotation));
        final float sin = (float) Math.sin(this.toRadians(this.rotation));
        float max = 0.0f;
        float max2 = 0.0f;
        for (int i = 0; i < 4; ++i) {
            final Point2F point2F = array[i];
            point2F.x *= width;
            point2F.y *= height;
            final float rotatedX = point2F.x * cos - point2F.y * sin;
            final float rotatedY = point2F.x * sin + point2F.y * cos;
            max = Math.max(rotatedX, max);
            max2 = Math.max(rotatedY, max2);
        }
        if (max < boundWidth && max2 < boundHeight) {
            if (boundWidth - max < boundHeight - max2) {
                return boundHeight / max2;
            }
            return boundWidth / max;
        }
        if (max - boundWidth > max2 - boundHeight) {
            return boundWidth / max;
        }
        return boundHeight / max2;
    }

    /**
     * Same corner rotation; returns the larger of the fill ratios for the axes that fall short of
     * their bound, or 1 when neither does. Example: 600×1080 in 1920×1080 gives 1920/600 = 3.2 for
     * x and nothing for y, so 3.2.
     */
    float computeFullScale(final float width, final float height, final float boundWidth, final float boundHeight) {
        final Point2F[] array = new Point2F[4];
        array[0] = new Point2F(-1.0f, -1.0f);
        float scaleX = 1.0f;
        array[1] = new Point2F(1.0f, -1.0f);
        array[2] = new Point2F(1.0f, 1.0f);
        array[3] = new Point2F(-1.0f, 1.0f);
        final float cos = (float) Math.cos(this.toRadians(this.rotation));
        final float sin = (float) Math.sin(this.toRadians(this.rotation));
        float max = 0.0f;
        float max2 = 0.0f;
        for (int i = 0; i < 4; ++i) {
            final Point2F point2F = array[i];
            point2F.x *= width;
            point2F.y *= height;
            final float rotatedX = point2F.x * cos - point2F.y * sin;
            final float rotatedY = point2F.x * sin + point2F.y * cos;
            max = Math.max(rotatedX, max);
            max2 = Math.max(rotatedY, max2);
        }
        if (max < boundWidth) {
            scaleX = boundWidth / max;
        }
        float result;
        if (max2 < boundHeight) {
            result = boundHeight / max2;
            if (result > scaleX) {
                return result;
            }
        }
        result = scaleX;
        return result;
    }

    /**
     * Creates the GL texture; updateFromBitmap also calls this when textureId is not a live
     * texture.
     */
    @Override
    public void prepare() {
        this.createTexture();
        Logger.logInfo("FxFrame", "OnCreateObject id:" + this.textureId);
    }

    public boolean isTextureCreated() {
        return this.textureCreated;
    }

    @Override
    public boolean isReady() {
        return this.textureCreated;
    }

    /**
     * Only forgets the shared programs, so the next constructors build new ones; existing
     * instances keep their current program and their own blur and copy programs.
     */
    public static void resetStaticPrograms() {
        FxFrame.defaultProgram = null;
        FxFrame.plainProgram = null;
        FxFrame.videoProgram = null;
        FxFrame.scaleProgram = null;
        FxFrame.videoScaleProgram = null;
    }

    /**
     * Uses a float pi, so 90 degrees gives about 1.5708 radians.
     */
    float toRadians(final float degrees) {
        return degrees * 3.1415927f / 180.0f;
    }
}
