/*
 * Tints each frame toward a fixed light-blue color. The constructor builds a 2 by 2 quad and the
 * fragment shader. On each frame, updateValue sets size, duration and time on the program, binds
 * the source frame at slot 0 and draws the quad through the shader.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class BlueTintFilter extends ShaderEffect {
    GlShaderProgram program = null;
    FxFrame texture1 = null;
    FxFrame texture2 = null;

    RectMesh quad = null;


    public BlueTintFilter() {
        activeSlot = 0;
        quad = new RectMesh(2.0f, 2.0f);

        // Each output channel is 0.8 of the source plus one third of the fixed color. For a red of
        // 0.5 that is 0.4 + (136 / 255) / 3 ≈ 0.578, and alpha is treated the same way as the
        // color channels.
        String fragmentShader = ""+"void main(){\n" +
                "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n" +
                "\tvec4 originColor = texture2D(hl_images[0], uv);\n" +
                "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n" +
                "\tto_add = to_add / 255.0;\n" +
                "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n"+
                "}\n";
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
