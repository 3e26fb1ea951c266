/*
 * Transitions between two inputs with a sweep around the frame centre. Each pixel's angle about
 * the centre, scaled to 0..1, is compared with progress time/duration. Pixels the sweep has passed
 * show the second input, with a narrow soft edge between the two. updateValue binds both inputs,
 * sets the aspect uniform from FxRender.aspectRatio each frame, and draws a full-screen quad.
 */
package hl.productor.fxlib.effect;

import android.graphics.Bitmap;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FxRender;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.fxlib.RectMesh;
import hl.productor.fxlib.ShaderEffect;

public class SpinWipeFilter extends ShaderEffect {

	RectMesh mesh;
	GlShaderProgram shader;
	FxFrame texture;
	Bitmap maskBitmap;
	boolean needsUpdate;

	public SpinWipeFilter() {
		mesh = null;
		
		shader = null;
		
		texture = null;
		maskBitmap = null;
		needsUpdate = true;
		// Depth is scaled by 0.001, and texture coordinates are multiplied per axis by target_fix
		// before they reach the fragment shader.
		String vs = "void main(){\nvec4 pos=vec4(hlv_position.xyz,1);\n"
				+ "pos.z*=0.001;\n" + "float uvx=hlv_texcoord.x*target_fix.x;\n"
				+ "float uvy=hlv_texcoord.y*target_fix.y;\n"
				+ "gl_Position=pos;\n" + "hlf_texcoord=vec2(uvx,uvy);\n}\n";

		// Centred coordinates get x scaled by aspect when it is below 1, and y divided by it
		// otherwise. effect_start = (angle + 1/144 - progress) * 144, so the blend band is 1/144
		// of a turn. At progress 0.5, an angle of 0.5 gives 1 (the first input) and 0.495 gives
		// about 0.28 (72% the second input). Any angle below 0.5 - 1/144 gives the second input.
		String fs = "uniform float aspect;"
				+ "void main(){\n"
				+ "    vec2 uv = hlf_texcoord;\n"
				+ "    //用位移后的纹理坐标计算相应的角度\n"
				+ "    vec2 tex = uv;\n"
				+ "    tex = tex - 0.5;\n"
				+ "    if(aspect < 1.0)\n"
				+ "        tex.x = tex.x * aspect;\n"
				+ "    else\n"
				+ "        tex.y = tex.y / aspect;\n"
				+ "    //对角度进行变换，旋转180度\n"
				+ "    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"
				+ "    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n"
				+ "    //计算相应的角度\n"
				+ "    float pix_angle = atan(tex.x, tex.y);\n"
				+ "    //将角度-pi~pi映射到0~1\n"
				+ "    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n"
				+ "    //渐变偏移量\n"
				+ "    float fade_offset = time / duration;\n"
				+ "    //effect\n"
				+ "    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"
				+ "    //effect scale\n"
				+ "    effect_start = effect_start * 144.0;\n"
				+ "    //hl_images[0], hl_iamges[1] sample\n"
				+ "    vec4 color1 = texture2D(hl_images[0], uv);\n"
				+ "    vec4 color2 = texture2D(hl_images[1], uv);\n"
				+ "    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+ "    if(effect_start <= 0.0)\n"
				+ "        color = color2;\n"
				+ "    else if(effect_start >= 1.0)\n"
				+ "        color = color1;\n"
				+ "    else\n"
				+ "        color = mix(color2, color1, effect_start);\n"
				+ "    gl_FragColor = color;\n" + "}\n";


		mesh = new RectMesh(2.0f, 2.0f);
		shader = new GlShaderProgram(vs, fs);

		texture = new FxFrame();

	}

	@Override
	protected void updateValue(float time) {

		shader.updateTargetSize();

		shader.setDuration(intensity);
		shader.setTime(time);
		shader.bindTexture(0, inputs[0]);
		shader.bindTexture(1, inputs[1]);

		shader.setUniform1f("aspect", FxRender.aspectRatio);

		mesh.draw();

		shader.disable();
	}

	@Override
	public void setSources(String vss, String fss) {

	}
}
