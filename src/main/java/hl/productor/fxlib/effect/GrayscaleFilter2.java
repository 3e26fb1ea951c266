/*
 * Converts each frame to grayscale. The shader reads the source at slot 0, replaces red, green and
 * blue with their weighted luma and keeps alpha. On each frame, updateValue binds the source and
 * draws a 2 by 2 quad.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class GrayscaleFilter2 extends ShaderEffect {
    GlShaderProgram program = null;
    FxFrame texture1 = null;
    FxFrame texture2 = null;

    RectMesh quad = null;


    public GrayscaleFilter2() {
        activeSlot = 0;
        quad = new RectMesh(2.0f, 2.0f);

        // Luma uses the BT.601 weights, which sum to 1, so white stays white and a pure red pixel
        // (1, 0, 0) becomes 0.299 on every channel.
        String fragmentShader = ""
                + "uniform sampler2D hltex1;\n"
                + "uniform sampler2D hltex2;\n"
                + "void main(){\n"
                + "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
                + "vec4 color = vec4(1, 1, 1, 1);\n"
				+ "vec3 color1;\n"
                + "color = texture2D(hl_images[0], uv);\n"
				+ "color1=color.rgb;\n"
				+ "float luma = dot(color1, vec3(0.299, 0.587, 0.114));\n"
				+ "color.rgb=vec3(luma,luma,luma);\n"
                + "gl_FragColor = color;\n"
                + "}\n";
        program = new GlShaderProgram("", fragmentShader);
        texture1 = new FxFrame();
        texture2 = new FxFrame();
    }

    @Override
    public void setSources(String strVertex, String strFragment) {
    }


    @Override
    protected void updateValue(float a) {
        program.updateTargetSize();
        program.setDuration(intensity);
        program.setTime(a);
        program.bindTexture(0, inputs[0]);
        quad.draw();
        program.disable();
    }
}
