/*
 * Wraps each Cocos2d-x frame between native begin and end calls. Once the surface exists, it
 * passes the stored screen size to native init. setScreenWidthAndHeight must run before
 * onSurfaceCreated, or init receives the field defaults of 0.
 */
package com.galvito.recordsdk;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class WeRecCocos2dxRender extends Cocos2dxRenderer { 
	
	public static native int YmtxBeginDraw();
	public static native void YmtxEndDraw(long ptr);
	public static native void YmtxInit(int width,int height);

    private  int  mScreenWidth;
    private  int  mScreenHeight;

    public void onDrawFrame(GL10 gl) {
         // The native begin/end pair brackets the parent draw. The begin result is discarded, and
         // end always receives 0 as its argument.
         YmtxBeginDraw();
		 super.onDrawFrame(gl);
		 YmtxEndDraw(0);	
	}
	
	public  void onSurfaceChanged(GL10 gl, int width, int height)
	{
    	super.onSurfaceChanged(gl,width,height);	
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		super.onSurfaceCreated(gl,config);
		YmtxInit(mScreenWidth,mScreenHeight);
	}
	
	public void setScreenWidthAndHeight(int width, int height)
	{
		super.setScreenWidthAndHeight(width,height);
	    this.mScreenWidth = width;
		this.mScreenHeight = height;		
	}

}
