/*
 * Keeps, per handle that init gives out, the values the cover flow sets, and render only counts a
 * frame, where the native renderer draws one; settings for a handle that init never gave, or that
 * destroy removed, go to a throwaway scene.
 */
package com.samsung.mediahub.customview;

import java.util.HashMap;

/**
 * Stand-in for the native renderer of the home screen's cover flow, a library that does not ship
 * here. It keeps the state CoverFlowGL hands it per handle and draws nothing, so the home screen
 * opens and the cover flow's Java side runs.
 */
public class CoverFlowGLNative {

    private static class Scene {
        int count;
        int[][] textures = new int[0][];
        float[] expand = new float[0];
        float progress;
        float[] dimensions;
        int[] resourceTextures;
        float[] projection;
        int frames;
    }

    private static final HashMap<Integer, Scene> SCENES = new HashMap<Integer, Scene>();
    private static int nextHandle = 1;

    public static synchronized int init(int version) {
        int handle = nextHandle++;
        SCENES.put(handle, new Scene());
        return handle;
    }

    public static synchronized void destroy(int handle) {
        SCENES.remove(handle);
    }

    private static Scene scene(int handle) {
        Scene scene = SCENES.get(handle);
        return scene != null ? scene : new Scene();
    }

    public static synchronized void setCount(int handle, int count) {
        Scene scene = scene(handle);
        scene.count = count;
        scene.textures = new int[count][];
        scene.expand = new float[count];
    }

    public static synchronized void setCoverTextures(int handle, int index, int coverTexture, int infoTexture) {
        Scene scene = scene(handle);
        if (index >= 0 && index < scene.count) {
            scene.textures[index] = new int[] { coverTexture, infoTexture };
        }
    }

    public static synchronized void setExpand(int handle, int index, float expand) {
        Scene scene = scene(handle);
        if (index >= 0 && index < scene.count) {
            scene.expand[index] = expand;
        }
    }

    public static synchronized void setProgress(int handle, float progress) {
        scene(handle).progress = progress;
    }

    public static synchronized void setDimensions(int handle, int coverWidth, int coverHeight, int infoWidth, float perspective,
            float sideGap, float centerGap, float shadowDepth) {
        scene(handle).dimensions = new float[] { coverWidth, coverHeight, infoWidth, perspective, sideGap, centerGap, shadowDepth };
    }

    public static synchronized void setResourceTextures(int handle, int background, int shadow, int reflection, int highlight,
            int frame, int fade) {
        scene(handle).resourceTextures = new int[] { background, shadow, reflection, highlight, frame, fade };
    }

    public static synchronized void setProjectionMatrix(int handle, float[] matrix) {
        scene(handle).projection = matrix;
    }

    public static synchronized void render(int handle) {
        scene(handle).frames++;
    }
}
