/*
 * An OpenGL renderer that draws nothing. Once the GL surface is created, it reads the GPU renderer
 * string, stores it in the shared SdkInfo singleton as gpuType and logs it under GPU_TYPE.
 */
package com.games.sdk.base.view;

import android.opengl.GLSurfaceView;

import com.games.sdk.base.util.SdkInfo;
import com.games.sdk.base.util.SdkUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoRenderer implements GLSurfaceView.Renderer {


    public GpuInfoRenderer() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SdkInfo.getInstance().gpuType = gl.glGetString(GL10.GL_RENDERER);
        SdkUtils.logDebug("GPU_TYPE", gl.glGetString(GL10.GL_RENDERER));
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    }

}
