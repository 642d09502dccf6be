/*
 * Finds the GPU renderer name by attaching a temporary GLSurfaceView to the main activity's decor
 * view. When its GL surface is created, the renderer string is stored in memory and in shared
 * preferences, and the view is removed again on the UI thread. Without a fresh render, getGpuModel
 * falls back to the value saved earlier.
 */
package com.kwai.common.performance.gpuinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.performance.PerformanceReportManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererUtil {
    private static final String SP_KEY_GPU_MODEL = "kwai_gpu_model";
    /**
     * Set by render and cleared by removeSurfaceView, both on the UI thread.
     */
    private GLSurfaceView mGLSurfaceView;
    private String mGpuModel;

    private static class RendererUtilHolder {
        /**
         * The holder class defers creating the singleton until get() is first called.
         */
        private static RendererUtil INSTANCE = new RendererUtil();
    }

    private RendererUtil() {
    }

    public static RendererUtil get() {
        return RendererUtilHolder.INSTANCE;
    }

    private static class Renderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread after the context is made current, which is why glGetString
            // can be called here.
            String renderer = gl.glGetString(GL10.GL_RENDERER);
            Flog.d(PerformanceReportManager.TAG, "onSurfaceCreated: renderer: " + renderer);
            RendererUtil.get().setGpuModel(renderer);
            RendererUtil.get().removeSurfaceView();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }
    }

    public String getGpuModel() {
        // An empty in-memory value, including before any surface was created in this run, is
        // reloaded from shared preferences.
        if (TextUtils.isEmpty(mGpuModel)) {
            mGpuModel = DataUtil.getSPValue(SP_KEY_GPU_MODEL);
        }
        return mGpuModel;
    }

    public void removeSurfaceView() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != mGLSurfaceView) {
                        ViewGroup viewGroup = (ViewGroup) mGLSurfaceView.getParent();
                        if (viewGroup != null) {
                            viewGroup.removeView(mGLSurfaceView);
                        }
                        // Clearing the field makes a second removal do nothing until render
                        // creates a new view.
                        mGLSurfaceView = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void render() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = GlobalData.getMainActivity();
                    if (null == activity) {
                        return;
                    }

                    mGLSurfaceView = new GLSurfaceView(activity);
                    // Version 1 requests an OpenGL ES 1.x context, which is enough for
                    // glGetString; the config asks for 8-bit RGBA with no depth or stencil buffer.
                    mGLSurfaceView.setEGLContextClientVersion(1);
                    mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
                    mGLSurfaceView.setRenderer(new Renderer());
                    ViewGroup windowDecorView = (ViewGroup) activity.getWindow().getDecorView();
                    // Once attached, the view's surface is created and onSurfaceCreated follows on
                    // the GL thread.
                    windowDecorView.addView(mGLSurfaceView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setGpuModel(String gpuModel) {
        mGpuModel = gpuModel;
        // Persisting the value lets getGpuModel answer in later runs before render has completed.
        DataUtil.saveSPValue(SP_KEY_GPU_MODEL, gpuModel);
    }

}
