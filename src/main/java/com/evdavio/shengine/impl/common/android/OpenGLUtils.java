/*
 * Helpers that check EGL and OpenGL ES 2.0 error state and build shader programs. createProgram
 * calls loadShader for the vertex and then the fragment source, attaches both and links them. Any
 * failure is logged and reported as a handle of 0, and the objects made so far are deleted.
 */
package com.evdavio.shengine.impl.common.android;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

public class OpenGLUtils {
	private static final String TAG = "OpenGLUtils";

    /**
     * Logs each pending error under the caller's tag and never throws; the loop ends because
     * eglGetError resets the error to EGL_SUCCESS once read.
     */
    public static void checkEglErrorEGL10Khronos(String tag, String op, EGL10 egl) {
        while (true) {
            int error;
            if ((error = egl.eglGetError()) == EGL10.EGL_SUCCESS) {
                break;
            }
            Log.e(tag, String.format("%s: EGL error: 0x%x", op, error));
        }
    }

    /**
     * Reads the error once and turns anything other than EGL_SUCCESS into a RuntimeException with
     * the code in hex.
     */
    public static void checkEglErrorEGL14Android(String msg) {
        int error;
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }


    }

    public static void checkGlError(String op) {
        int error;
        // The body throws, so only the first pending GL error is logged and reported.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }
    
    public static int loadShader(Context context, int shaderType, String strShader) {
        int shader = GLES20.glCreateShader(shaderType);
        // glCreateShader returns 0 on failure, and that 0 is passed straight back.
        if (shader != 0) {
            GLES20.glShaderSource(shader, strShader);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A zero status is GL_FALSE; the info log is read before the shader is deleted, and 0
            // tells the caller it failed.
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ":");
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static int createProgram(Context context, String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(context, GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(context, GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // The vertex shader already exists, so it is deleted before giving up.
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            // Attachment errors throw here instead of returning 0 like the other failures.
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, pixelShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int linkStatus[] = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On a failed link the log is read first, then the program is deleted and 0 is
            // returned.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: ");
                Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }
}
