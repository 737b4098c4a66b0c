// Stand-in for Cocos2d-x's renderer (org.cocos2dx.lib.Cocos2dxRenderer): plain, it keeps the screen size and
// counts the surfaces set up and the frames drawn.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

	private int screenWidth;
	private int screenHeight;
	private int surfaceWidth;
	private int surfaceHeight;
	private int surfaces;
	private long frames;

	public void setScreenWidthAndHeight(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaces++;
		frames = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		frames++;
	}

	public int getSurfaces() {
		return surfaces;
	}

	public long getFrames() {
		return frames;
	}

	public int[] getSizes() {
		return new int[] {screenWidth, screenHeight, surfaceWidth, surfaceHeight};
	}
}
