/*
 * Wraps one EGL display, context and surface for GLES2 drawing on whichever thread calls
 * makeCurrent. The constructor does all setup in a fixed order: it initializes the default
 * display, chooses an RGBA 8-bit config, creates the context (sharing objects with another context
 * when one is given), then creates the surface from that same config. makeCurrent must run before
 * any drawing, and swapBuffers and setPresentationTime then act on that one surface. release tears
 * everything down and resets the fields, so a second call skips the teardown.
 */
package com.evdavio.shengine.impl.concurrency.android;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.evdavio.shengine.impl.common.android.OpenGLUtils;

/**
 * EGL14 display, GLES2 context and surface: a window surface on the given Surface, otherwise a
 * 1x1 pbuffer. Recordable contexts can draw into a MediaCodec input surface.
 */
public class EGLCore {

	private static final int EGL_RECORDABLE_ANDROID = 0x3142;

	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;

	private EGLContext context = EGL14.EGL_NO_CONTEXT;

	private EGLSurface surface = EGL14.EGL_NO_SURFACE;

	public EGLCore() {
		this(null, null, false);
	}

	public EGLCore(EGLContext sharedContext, boolean recordable) {
		this(sharedContext, null, recordable);
	}

	public EGLCore(EGLContext sharedContext, Surface windowSurface, boolean recordable) {
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		EGL14.eglInitialize(display, version, 0, version, 1);
		OpenGLUtils.checkEglErrorEGL14Android("eglInitialize");

		// The EGL_NONE, 0 pair before the final terminator is a reserved slot. When recordable,
		// the lines below overwrite it with the recordable key and 1. Otherwise its first EGL_NONE
		// ends the list there.
		int[] attribList = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE, 0,
				EGL14.EGL_NONE
		};
		if (recordable) {
			attribList[attribList.length - 3] = EGL_RECORDABLE_ANDROID;
			attribList[attribList.length - 2] = 1;
		}
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		// Only one config is requested, and the first match is used for both the context and the
		// surface so that the two stay compatible.
		EGL14.eglChooseConfig(display, attribList, 0, configs, 0, configs.length, numConfigs, 0);
		OpenGLUtils.checkEglErrorEGL14Android("eglChooseConfig");

		int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
		context = EGL14.eglCreateContext(display, configs[0],
				sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		OpenGLUtils.checkEglErrorEGL14Android("eglCreateContext");

		if (windowSurface != null) {
			surface = EGL14.eglCreateWindowSurface(display, configs[0], windowSurface, new int[]{EGL14.EGL_NONE}, 0);
		} else {
			surface = EGL14.eglCreatePbufferSurface(display, configs[0],
					new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
		}
		OpenGLUtils.checkEglErrorEGL14Android("eglCreateSurface");
	}

	public void makeCurrent() {
		EGL14.eglMakeCurrent(display, surface, surface, context);
		OpenGLUtils.checkEglErrorEGL14Android("eglMakeCurrent");
	}

	public void swapBuffers() {
		EGL14.eglSwapBuffers(display, surface);
	}

	/**
	 * Timestamp of the next swapped frame, for a MediaCodec input surface.
	 */
	public void setPresentationTime(long nsecs) {
		EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
	}

	public void release() {
		// Unbinding the context and surface first lets the destroy calls free them at once.
		// eglTerminate runs last to close the display connection.
		if (display != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			EGL14.eglDestroyContext(display, context);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(display);
		}
		// The fields are reset even when nothing was set up, so release can be called more than
		// once.
		display = EGL14.EGL_NO_DISPLAY;
		context = EGL14.EGL_NO_CONTEXT;
		surface = EGL14.EGL_NO_SURFACE;
	}

	public EGLContext getContext() {
		return context;
	}
}
