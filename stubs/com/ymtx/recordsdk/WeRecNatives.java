// Stand-in for the native library werec (libwerec.so): the three natives that WeRecCocos2dxRender declares,
// resolved by Robolectric as a shadow of that class (@Config(shadows = WeRecNatives.class)) and handed to the
// recorder stand-in, so the render path runs without the .so.
package com.ymtx.recordsdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.galvito.recordsdk.WeRecCocos2dxRender")
public class WeRecNatives {

	@Implementation
	protected static int YmtxBeginDraw() {
		return YmtxRecordSDK.beginDraw();
	}

	@Implementation
	protected static void YmtxEndDraw(long ptr) {
		YmtxRecordSDK.endDraw();
	}

	@Implementation
	protected static void YmtxInit(int width, int height) {
		YmtxRecordSDK.YmtxInit(width, height);
	}
}
