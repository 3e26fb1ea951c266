/*
 * GLSurfaceView renderer that, on each frame, either passes the PALETTE array to GLHelper.draw or
 * looks up a text item of a media clip. onSurfaceCreated sets the clear and depth state.
 * onSurfaceChanged sets a top-left-origin orthographic projection, creates the GLHelper and flags
 * a reload. onDrawFrame branches on needsReload and updateMode between a GLFrame begin/setup and a
 * GLFrame end. The drawing field reads 1 while a frame is being processed and 0 otherwise.
 */
package com.obsavel.videoeditor.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.obsavel.videoeditor.tool.Logger;

import gles.render.GLFrame;
import gles.render.GLHelper;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.TextEntity;

public class TextClipRenderer implements GLSurfaceView.Renderer
{
    /**
     * Passed whole to glHelper.draw on a reload frame and whenever no text is selected.
     */
    public static int[] PALETTE =
        { -1, -1206377, -1546393, -2014654, -1835008, -6351338,
            -9306112, -1347, -1055115, -1910962, -3687639, -5726956,
            -8752629, -9253539, -11152328, -15354862, -15431889, -13515134,
            -14440310, -16614047, -7087635, -10762524, -15357486, -13929274,
            -16102243, -15261761, -16249471, -4422931, -6073114, -8116524,
            -8844377, -1289595, -1299105, -3405508, -16777216, -2631721,
            -5658199, -8750470 };

    public int drawing;

    public void onDrawFrame (GL10 gl)
    {

        drawing = 1;
        GLFrame.begin(gl);
        GLFrame.setup(gl);
        
        // needsReload is set by onSurfaceChanged, so the first frame after each surface size
        // change draws PALETTE and clears the flag.
        if( needsReload ) {
        	needsReload = false;
            glHelper.draw( PALETTE );
        }
        else if ( updateMode == 3 )
        {
        	 // Mode 3 skips drawing for exactly one frame and resets to mode 0. GLFrame.end still
        	 // runs before the return, so begin and end stay paired.
        	 updateMode = 0;
			GLFrame.end(gl);
	        drawing = 0;
            return;
        }
        else
        {

            Logger.logInfo("VIDEOEDIT","mUpdateMode "+updateMode);
            // Only in mode 0 is the text fetched again from the clip; a negative index is clamped
            // to 0 first. In other modes the previous currentText is kept.
            if ((updateMode == 0))
            {
                if (textIndex < 0)
                {
                    textIndex = 0;
                }
                if (clip != null)
                {
                    currentText = clip.findText(textIndex);
                }
            }

            if (currentText != null)
            {

                Logger.logInfo("onDrawFrame","title:" + currentText.title + "Size:"
                        + currentText.size
                        + "," + currentText.start_time
                        + "," + currentText.end_time);

                int color = currentText.color;

                // fall back to a default text box size
                if (currentText.text_width <= 0)
                    currentText.text_width = 50;

                // Like the width, a non-positive height is written back into the TextEntity
                // itself, so later frames see 30 without repeating this fallback.
                if (currentText.text_height <= 0)
                	currentText.text_height = 30;                

                if (updateMode == 1)
                {
                    Logger.logInfo("VIDEOEDIT","forceUpdate0 text title:" + currentText.title
                            + "time:"
                            + currentText.start_time + "-"
                            + currentText.end_time);
                    Logger.logInfo("VIDEOEDIT","forceUpdate0 text pngpath:" + currentText.png_path);
                    // This branch only logs. The check needs positive posX and posY, plus positive
                    // extents from originX to right and from originY to bottom.
                    if (posX > 0 && posY > 0 && (right - originX) > 0 && (bottom - originY) > 0)
                    {
                        Logger.logInfo("VIDEOEDIT","forceUpdate text title:" + currentText.title
                                + "time:"
                                + currentText.start_time + "-"
                                + currentText.end_time);
                        Logger.logInfo("VIDEOEDIT","forceUpdate text pngpath:" + currentText.png_path);
                    }
                    else
                    {
                        Logger.logInfo("VIDEOEDIT","abnormal position " + posX + ":" + posY + ":"
                                + (right - originX) + ":" + (bottom - originY));
                    }
                    Logger.logInfo("VIDEOEDIT","forceUpdate final size:" + currentText.size + "title:"
                            + currentText.title + " pngpath:" + currentText.png_path);
                }
            }
            else
            {
            	glHelper.draw( PALETTE );
            }

            // Mode 1 lasts a single frame and then drops back to 0.
            if (updateMode == 1)
            {
                updateMode = 0;
            }
        }
	    GLFrame.end(gl);
        drawing = 0;

    }

    /**
     * Uses the base-2 log, rounded down, then doubles once if that power is still too small. For
     * example, 600 gives exponent 9, so 512; 512 < 600, so it returns 1024. With 0 the shift
     * amount wraps to 0 and the result is 1.
     */
    private int nextPowerOfTwo (int i)
    {
        int word_pow = (int) (Math.log(i) / Math.log(2));

        int word = 1 << word_pow;

        if (word < i)
            word <<= 1;

        return word;
    }

    public void onSurfaceChanged (GL10 gl, int width, int height)
    {
        gl.glViewport(0, 0, width, height);

        // set up the projection matrix

        gl.glMatrixMode(gl.GL_PROJECTION);

        gl.glLoadIdentity();

        // With bottom = height and top = 0, the origin is at the top-left and y grows downward,
        // matching view pixel coordinates.
        GLU.gluOrtho2D(gl, 0, width, height, 0);

        gl.glMatrixMode(gl.GL_MODELVIEW);

        gl.glLoadIdentity();
        // A new GLHelper is bound to the current gl on every surface change.
        glHelper = new GLHelper(gl);

        frame = 0;

        viewWidth = width;
        viewHeight = height;

        // For a 720x1280 view this gives a 1024x2048 texture size.
        textureWidth = nextPowerOfTwo(viewWidth);
        textureHeight = nextPowerOfTwo(viewHeight);
        surfaceReady = 1;
        
        needsReload = true;

    }

    public void onSurfaceCreated (GL10 gl, EGLConfig config)
    {

        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glHint(gl.GL_PERSPECTIVE_CORRECTION_HINT, gl.GL_FASTEST);
        gl.glShadeModel(gl.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        // The depth buffer is cleared to 1.0 and LEQUAL is used, so fragments at equal depth still
        // pass.
        gl.glEnable(gl.GL_DEPTH_TEST);
        gl.glDepthFunc(gl.GL_LEQUAL);


        return;
    }

    private int viewWidth;
    private int viewHeight;
    int textureWidth;
    int textureHeight;

    private int surfaceReady;

    private int frame;

    private int textIndex;
    private int originX;
    private int originY;
    private int right;
    private int bottom;
    private int posX;
    private int posY;
    private int updateMode;
    GLHelper glHelper;
    private MediaClip clip;
    private TextEntity currentText;
    private boolean needsReload;


}
