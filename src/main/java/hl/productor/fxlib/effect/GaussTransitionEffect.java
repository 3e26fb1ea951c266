/*
 * Draws a blur transition over whatever is on screen, or falls back to the inherited sticker
 * drawing when mode is 1. In blur mode, renderFrame treats time moving backwards as a new frame.
 * It then copies the screen into bufferA and bufferB and runs one neighbour-average pass through
 * picSizeProgram, copying each pass back into bufferA. The time this takes decides the method.
 * Quick passes keep repeated blurring that deepens over time. Slow ones pre-blur three more times
 * and switch to fading from the original in bufferB to the blurred bufferA. lastTime, per
 * instance, detects the restart.
 */
package hl.productor.fxlib.effect;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.GlEnvironment;
import hl.productor.fxlib.GlShaderProgram;
import hl.productor.render.VideoRenderView;

public class GaussTransitionEffect extends StickerFx {


	GlShaderProgram picSizeProgram = null;
	GlShaderProgram gaussProgram = null;
	/**
	 * Assigned to the inherited stickerShader. Alpha ramps as time*0.5, so it reaches 1 at time 2
	 * and stays there. The vertical texture coordinate is flipped.
	 */
	String defaultShader = "void main(){\n" + "float a=time*0.5;\n" + "a=min(1.0,a);\n"
			+ "vec2 uv=hlf_texcoord;\n" + "uv.y = 1.0 - uv.y;\n"
			+ "gl_FragColor=vec4(texture2D(hl_images[0],uv).xyz,a);\n" + "}\n";
	FxFrame bufferA = null;
	FxFrame bufferB = null;
	FxFrame bufferC = null;

	GlShaderProgram blendProgram = null;
	boolean useGauss=true; // 优先使用Gauss，直到检测到瞬间fps很低
	private int mode = 0;
	public final int gaussMode = 0;
	public final int baseMode = 1;

	public GaussTransitionEffect(int v_width, int v_height) {
		super(v_width, v_height);
		stickerShader = new GlShaderProgram("", defaultShader);
		// Each pass averages the eight neighbours one texel away. The offsets are 1/width and
		// 1/height, so on a 1920x1080 viewport they are about 0.00052 and 0.00093. The centre
		// texel is not sampled, and alpha is set to 1.
		picSizeProgram=new GlShaderProgram("",     
				"// WaterMarkEffect;\n"+
				"uniform float picSizeX"+";\n"+
				"uniform float picSizeY"+";\n"+
				"vec4 gauss_fuzzy(int Rank, sampler2D s, vec2 tex){\n"+
				"\tvec2 sp[8];"+
				"sp[0] =vec2(-picSizeX,picSizeY);\n"+
				"sp[1] = vec2(picSizeX,-picSizeY);\n"+
				"sp[2] = vec2(picSizeX,picSizeY);\n"+
				"sp[3] = vec2(-picSizeX,-picSizeY);\n"+
				"sp[4] = vec2(0.0,picSizeY);\n"+
				"sp[5] = vec2(0.0,-picSizeY);\n"+
				"sp[6] = vec2(picSizeX,0.0);\n"+
				"sp[7] = vec2(-picSizeX,0.0);\n"+
				"\tvec4 resultColor = vec4(0.0, 0.0, 0.0, 1.0);\n"+
				"   int n = 8;\n"+
				"\tfor(int i=0;i<n;i++)\n"+
				"\t\tresultColor.xyz+=texture2D(s,(tex+sp[i])).xyz;\n"+
				"\tresultColor.xyz*=1.0 / float(n);\n"+
				"\treturn resultColor;\n"+     
				"}\n"+

				"void main(){\n"+     
				"\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+     
				"\tgl_FragColor = gauss_fuzzy(3, hl_images[0], uv);\n"+
				"}\n");
		gaussProgram = new GlShaderProgram();

		bufferA = new FxFrame();
		bufferB = new FxFrame();
		bufferC = new FxFrame();
		// Mixes original and blurred colour by time/duration. Since duration is set from
		// intensity, the blurred share grows linearly to 1 when time equals intensity.
		String blendShader = "" + "void main(){\n"
				+ "vec2 uv=hlf_texcoord;\n"
				+ "vec4 originColor = texture2D(hl_images[0], uv);\n"
				+ "vec4 gaussColor = texture2D(hl_images[1], uv);\n"
				+ "float localtime = time / duration;\n"
				+ "vec4 rc=originColor * (1.0 - localtime) + gaussColor * localtime;\n"
				+ "rc.w=1.0;\n" + "gl_FragColor = rc;\n" + "}\n";
		blendProgram = new GlShaderProgram("", blendShader);
	}


	/**
	 * Fades from the unblurred copy in bufferB to the blurred copy in bufferA, using the blend
	 * shader.
	 */
	void findMoveKeyframe(float time)
	{
		// Blend the original frame with the blurred one over time
		blendProgram.updateTargetSize();
		blendProgram.setTime(time);
		blendProgram.setDuration(intensity);
		blendProgram.bindTexture(0, bufferB);
		blendProgram.bindTexture(1, bufferA);
		quad.draw();
		blendProgram.disable();
	}

	/**
	 * Runs one blur pass over bufferA. The caller must copy the screen back into bufferA
	 * afterwards for the next pass to blur this result again.
	 */
	void updateGauss(float time, int v_width, int v_height)
	{
		picSizeProgram.updateTargetSize();
		picSizeProgram.setUniform1f("picSizeX", 1.0f / v_width);
		picSizeProgram.setUniform1f("picSizeY", 1.0f / v_height); 

		picSizeProgram.setDuration(intensity);
		picSizeProgram.setTime(time);
		picSizeProgram.bindTexture(0, bufferA);

		quad.draw();
		picSizeProgram.disable();
	}

	void drawGauss(float time)
	{
		gaussProgram.updateTargetSize();
		gaussProgram.setDuration(intensity);
		gaussProgram.setTime(time);
		gaussProgram.bindTexture(0, bufferA);
		quad.draw();
		gaussProgram.disable();
	}

	float lastTime = 9999999.0f;
	static boolean blurToggle = false;
	/**
	 * Static, so the counter is shared by all instances. It is reset each time a restart is
	 * detected.
	 */
	static int blurPass = 0;
	@Override
	protected void updateValue(float time) {
		if(mode == 0)
		{
			renderFrame(time);
		}
		else if (mode == 1) {
			drawBase(time);
		}
		// lastTime is updated whichever mode ran. It starts very high, so the first call always
		// counts as a restart.
		lastTime = time;
	}

	private void renderFrame(float time)
	{
		// Blur offsets and screen copies use the current viewport size read on every frame.
		int v_width = GlEnvironment.viewportWidth;
		int v_height = GlEnvironment.viewportHeight;
		long beginTime = 0;
		if(time < lastTime && !VideoRenderView.outputMode)  // frame change
		{
			blurPass = 0;
			useGauss = true;
			// Test Time Cost and Decide Quality
			beginTime = System.currentTimeMillis();
			bufferA.copyFromScreen(v_width, v_height);
			bufferB.copyFromScreen(v_width, v_height);
			updateGauss(time, v_width, v_height);
			bufferA.copyFromScreen(v_width, v_height);
			// If the first copy-and-blur took over 50 ms, three more passes run now. Together with
			// the first, that gives four, the same cap as the per-frame path. Later frames then
			// only blend, with no further blurring.
			if( System.currentTimeMillis() - beginTime>50)
			{
				while(blurPass<3)
				{
					updateGauss(time, v_width, v_height);
					bufferA.copyFromScreen(v_width, v_height);
					++blurPass;
				}
				useGauss = false;
			}
		}
		if(VideoRenderView.outputMode)
		{
			// In output mode the blur path is always taken, and the restart timing test is
			// skipped.
			useGauss = true;
		}
		if(useGauss)
		{
			if(time>= lastTime || VideoRenderView.outputMode) // frame no change
			{
				// pass update
				bufferA.copyFromScreen(v_width, v_height);
				// Pass count grows eight per time unit and is capped at 4. For example, time 0.3
				// gives (int)2.4 = 2 passes, and any time from 0.5 on gives 4.
				int numpass = (int)(time * 2.0f * 4.0f);
				if(numpass>4) numpass = 4;
				for(int i=0;i<numpass;++i)
				{
					updateGauss(time, v_width, v_height);
					bufferA.copyFromScreen(v_width, v_height);
				}
			}
			// On a restart frame the pass loop above is skipped outside output mode, so only the
			// single pass from the restart block is shown.
			drawGauss(time);
		}
		else
		{
			 findMoveKeyframe(time);
		}
	}


	/**
	 * Delegates to StickerFx's own drawing, which draws with stickerShader.
	 */
	private void drawBase(float time)
	{
		super.updateValue(time);
	}

	@Override
	public void setSources(String v_source, String a_source) {
		super.setSources(v_source, a_source);
	}

	/**
	 * Expects gaussMode (0) or baseMode (1). Any other value makes updateValue draw nothing, while
	 * lastTime is still updated.
	 */
	public void setMode(int mode) {
		this.mode  = mode;
	}
}
