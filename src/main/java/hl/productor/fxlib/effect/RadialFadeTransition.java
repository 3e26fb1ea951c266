/*
 * Blends from input 0 to input 1 with a circular wipe that spreads from the frame centre as time
 * moves toward duration. It supplies its own vertex shader, which passes positions through with z
 * scaled by 0.001 and multiplies texture coordinates by target_fix. updateValue binds both inputs,
 * sends FxRender.aspectRatio as the aspect uniform, then draws and disables.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class RadialFadeTransition extends ShaderEffect {
	RectMesh quad = null;
	GlShaderProgram program = null;
	FxFrame loader = null;
	Bitmap bitmap = null;
	boolean needsUpdate = true;

    public RadialFadeTransition() {
        super();
        quad = new RectMesh(2.0f, 2.0f);
		// Distance is aspect-corrected into a circle and scaled by 1.41421, so a corner of a
		// square frame reads 1.0. With effect_start = (distance + 0.01 - time/duration) * 100 at
		// fade 0.5, distance 0.3 gives -19 and shows input 1. Distance 0.5 gives 1.0 and shows
		// input 0, while 0.495 mixes them half and half.
		String verShader	= "void main(){\n"	
					+"vec4 pos=vec4(hlv_position.xyz,1);\n"
					+"pos.z*=0.001;\n"
					+"float uvx=hlv_texcoord.x*target_fix.x;\n"
					+"float uvy=hlv_texcoord.y*target_fix.y;\n"
					+"gl_Position=pos;\n"
					+"hlf_texcoord=vec2(uvx,uvy);\n"
					+"}\n",
		frgShader="uniform float aspect;"
				+"void main(){\n"
				+	"    vec2 uv = hlf_texcoord;\n"
				+	"    vec2 tex = uv;\n"
				+	"    //用位移后的纹理坐标计算相应的角度\n"
				+	"    tex = tex - 0.5;\n"
				+	"    if(aspect < 1.0)\n"
				+	"        tex.x = tex.x * aspect;\n"
				+	"    else\n"
				+	"        tex.y = tex.y / aspect;\n"
				+	"    //设置距离范围为0.0 ~ 1.0\n"
				+	"    float distance = sqrt(tex.x * tex.x + tex.y * tex.y) * 1.41421;\n"
				+	"    //设置过渡初始\n"
				+	"    float fade_offset = time / duration;\n"
				+	"    //效果范围起始\n"
				+	"    float effect_start = distance + 0.01 - fade_offset;\n"		
				+	"    effect_start = effect_start * 100.0;\n"		
				+	"    //采样\n"
				+	"    vec4 color1 = texture2D(hl_images[0], uv);\n"
				+	"    vec4 color2 = texture2D(hl_images[1], uv);\n"		
				+	"    \n"		
				+	"    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+	"    if(effect_start <= 0.0)\n"
				+	"        color = color2;\n"
				+	"    else if(effect_start >= 1.0)\n"
				+	"        color = color1;\n"
				+	"    else\n"
				+	"        color = mix(color2, color1, effect_start);\n"
				+	"    gl_FragColor = color;\n"
				+"}\n";

        program = new GlShaderProgram(verShader, frgShader);

        loader = new FxFrame();
    }

	@Override
	public void setSources(String vertex, String fragment) {

	}

	@Override
    protected void updateValue(float time) 
    {
    	program.updateTargetSize();
        // intensity is sent as duration, the time at which fade_offset reaches 1.0.
        program.setDuration(intensity);
        program.setTime(time);
        program.bindTexture(0, inputs[0]);
        program.bindTexture(1, inputs[1]);
        program.setUniform1f("aspect", FxRender.aspectRatio);
        quad.draw();
        program.disable();
    }
}
