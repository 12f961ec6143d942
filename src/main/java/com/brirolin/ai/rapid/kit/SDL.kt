/*
 * Exposes three native factories that each return a raw pointer; one of them builds a video output
 * from an Android Surface.
 */
package com.brirolin.ai.rapid.kit

import android.view.Surface

object SDL {

    /**
     * Runs on first access to SDL, so all four libraries are loaded before any of its native
     * methods is called.
     */
    init {
        System.loadLibrary("RapidKit")
        System.loadLibrary("RapidCore")
        System.loadLibrary("RapidSDL")
        System.loadLibrary("RapidMedia")
    }

    fun createByAinSL(): Long {
        return nativeCreateByAinSL()
    }

    fun createByAoutSL(): Long {
        return nativeCreateByAoutSL()
    }

    fun createVoutByANativeWindow(surface: Surface): Long {
        return nativeCreateVoutByANativeWindow(surface)
    }

    private external fun nativeCreateByAinSL(): Long

    private external fun nativeCreateByAoutSL(): Long

    private external fun nativeCreateVoutByANativeWindow(surface: Surface): Long

}
