/*
 * Gives the image in input slot 0 an embossed look. A fragment shader samples a 3×3 neighbourhood
 * of each texel, weights it with a fixed kernel and adds a 0.5 bias. updateValue binds the input
 * and draws a quad through that shader once per frame. setSources ignores every key, so nothing
 * about the effect can be set from outside.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

/**
 * 图片浮雕效果
 */
public class EmbossFilter extends ShaderEffect {

    /**
     * The fragment code weights the texel at offset (−0.001, −0.001) by 2, the centre by −1 and
     * the texel at (+0.001, +0.001) by −1, leaves the other six at 0, and adds 0.5 to the sum. The
     * weights sum to zero, so a flat area of any colour comes out as 0.5 in every channel, alpha
     * included; for example 0.6, 0.4 and 0.4 give 1.2 − 0.8 + 0.5 = 0.9. The step is fixed in
     * texture coordinates, so it does not follow the image size.
     */
    GlShaderProgram embossShader = null;
    RectMesh texelOffset = null;
    FxFrame sourceBuffer = null;
    FxFrame targetBuffer = null;

    public EmbossFilter() {
        super();
        activeSlot = 0;
        texelOffset = new RectMesh(2, 2);
        //图片浮雕特效
        embossShader = new GlShaderProgram("",
                "vec4 emboss(sampler2D s1, vec2 tex, float offset_x, float offset_y)\n" +
                        "{\n" +
                        "\n" +
                        "  float step_w = offset_x;\n" +
                        "\tfloat step_h = offset_y;\n" +
                        "\t\n" +
                        "\tvec2 offset[9];\n" +
                        "\tvec4 sum = vec4(0.0, 0.0, 0.0, 0.0);\n" +
                        "\t\n" +
                        "\toffset[0] = vec2(-step_w, -step_h);\n" +
                        "\toffset[1] = vec2(0.0, -step_h);\n" +
                        "\toffset[2] = vec2(step_w, -step_h);\n" +
                        "\t\n" +
                        "\toffset[3] = vec2(-step_w, 0.0);\n" +
                        "\toffset[4] = vec2(0.0, 0.0);\n" +
                        "\toffset[5] = vec2(step_w, 0.0);\n" +
                        "\t\n" +
                        "\toffset[6] = vec2(-step_w, step_h);\n" +
                        "\toffset[7] = vec2(0, step_h);\n" +
                        "\toffset[8] = vec2(step_w, step_h);\n" +
                        "\t\n" +
                        "\tfloat kernel[9];\n" +
                        "\tkernel[0] = 2.0;\n" +
                        "\tkernel[1] = 0.0;\n" +
                        "\tkernel[2] = 0.0;\n" +
                        "\t\n" +
                        "\tkernel[3] = 0.0;\n" +
                        "\tkernel[4] = -1.0;\n" +
                        "\tkernel[5] = 0.0;\n" +
                        "\t\n" +
                        "\tkernel[6] = 0.0;\n" +
                        "\tkernel[7] = 0.0;\n" +
                        "\tkernel[8] = -1.0;\n" +
                        "\t\n" +
                        "  for(int i = 0; i < 9; i++){\n" +
                        "  \tvec4 tmp = texture2D(s1, vec2(tex.xy + offset[i]));\n" +
                        "  \ttmp *= kernel[i];\n" +
                        "  \tsum += tmp;\n" +
                        "  }\n" +
                        "  sum += 0.5;\n" +
                        "  return sum;\n" +
                        "}\n" +
                        "\n" +
                        "void main(){\n" +
                        "\tvec2 textureCoordinates = vec2(hlf_texcoord.x, hlf_texcoord.y);\n" +
                        "\tgl_FragColor = emboss(hl_images[0], textureCoordinates, 0.001, 0.001);\n" +
                        "}\n");
        sourceBuffer = new FxFrame();
        targetBuffer = new FxFrame();
    }

    @Override
    protected void updateValue(float f) {
        embossShader.updateTargetSize();
        // The shown fragment code never reads the duration uniform, so intensity has no effect on
        // the kernel.
        embossShader.setDuration(intensity);
        embossShader.setTime(f);
        // Slot 0 is what the shader reads as hl_images[0], so the input must be bound here before
        // the quad is drawn.
        embossShader.bindTexture(0, inputs[0]);
        texelOffset.draw();
        embossShader.disable();
    }


    @Override
    public void setSources(String k, String v) {

    }
}
