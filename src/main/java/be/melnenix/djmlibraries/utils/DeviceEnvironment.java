/*
 * Static helpers that return the app's cache, internal and external files directories from a
 * Context, plus the GL maximum texture size.
 */
package be.melnenix.djmlibraries.utils;

import android.content.Context;
import android.opengl.GLES10;

import java.io.File;

public class DeviceEnvironment {

    public static File getCacheDir(Context context) {
		return context.getCacheDir();
	}

    public static File getExternalFilesDir(Context context) {
		return context.getExternalFilesDir(null);
	}

    public static int getGlMaxTextureSize() {
		// glGetIntegerv writes its single result into index 0 of this array.
		int[] maxSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		return maxSize[0];
	}

    public static File getInternalFilesDir(Context context) {
		return context.getFilesDir();
	}

}
