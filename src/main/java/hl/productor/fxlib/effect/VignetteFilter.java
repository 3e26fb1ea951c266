/*
 * Applies a tone curve and then a table indexed by distance from the frame center. The shader
 * first remaps each source channel through per-channel rows of the slot-1 image. It then uses the
 * squared center distance together with each channel as coordinates into the slot-2 image. Both
 * bitmaps are uploaded lazily in updateValue before binding, and a 2 by 2 quad is drawn.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class VignetteFilter extends ShaderEffect {
    GlShaderProgram program = null;
    FxFrame texture1 = null;
    FxFrame texture2 = null;
    RectMesh quad = null;

    Bitmap bitmap1 = null;
    Bitmap bitmap2 = null;
    boolean pending1 = true;
    boolean pending2 = true;

    public VignetteFilter() {
        activeSlot = 0;
        quad = new RectMesh(2.0f, 2.0f);

        // The curve rows sit at v = 0.16666, 0.5 and 0.8333, with the channel as u. The value tc
        // maps uv from 0..1 to −1..1, so d is 0 at the center, 1 at each edge midpoint and 2 at
        // the corners; for example, uv (0.75, 0.5) gives d = 0.25. In the slot-2 table d is u and
        // the curved channel is v, and green and blue reuse lookup with only y changed.
        String fragmentShader = ""
                + "uniform sampler2D hltex1;\n"
                + "uniform sampler2D hltex2;\n"
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                + "vec4 textureColor = vec4(1, 1, 1, 1);\n"
                + "textureColor = texture2D(hl_images[0], uv);\n"
                + "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"
                + "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"
                + "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n"
                + "vec2 tc = (2.0 * uv) - 1.0;\n"
                + "float d = dot(tc, tc);\n"
                + "vec2 lookup = vec2(d, textureColor.r);\n"
                + "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
                + "lookup.y = textureColor.g;\n"
                + "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
                + "lookup.y = textureColor.b;\n"
                + "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
                + "gl_FragColor = textureColor;\n"
                + "}\n";
        program = new GlShaderProgram("", fragmentShader);
        texture1 = new FxFrame();
        texture2 = new FxFrame();
        pending1 = true;
        pending2 = true;
    }

    @Override
    public void setSources(String strVertex, String strFragment) {
    }


    @Override
    protected void updateValue(float a) {
        program.updateTargetSize();
        // Upload the lookup bitmaps to their textures and release them once uploaded
        if (pending1 || pending2) {
            // Each flag is cleared only when its own upload succeeds, and the block is skipped
            // once both flags are cleared.
            Bitmap image1 = bitmap1;
            if (texture1.updateFromBitmap(bitmap1, false)) {
                pending1 = false;
                if (!bitmap1.isRecycled()){
                    bitmap1.recycle();
                    bitmap1 = null;
                }
            }
            Bitmap image2 = bitmap2;
            if (texture2.updateFromBitmap(bitmap2, false)) {
                pending2 = false;
                if (!bitmap2.isRecycled()) {
                    bitmap2.recycle();
                    bitmap2 = null;
                }
            }
        }

        program.setDuration(intensity);
        program.setTime(a);
        program.bindTexture(2, texture2);
        program.bindTexture(1, texture1);
        program.bindTexture(0, inputs[0]);
        quad.draw();
        program.disable();
    }
}
