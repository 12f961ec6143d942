package com.brirolin.ai.rapid.kit

import android.graphics.SurfaceTexture
import android.view.TextureView.SurfaceTextureListener
import app.callbacks.TaskRunner

/**
 * 媒体播放器表面纹理监听器
 *
 * 处理TextureView的表面事件，协调媒体播放器的初始化
 *
 * @property delegate 委托监听器
 * @property player 媒体播放器实例
 */
class MediaPlayerSurfaceTextureListener(
    private val delegate: SurfaceTextureListener?,
    private val player: MediaPlayer
) : SurfaceTextureListener {

    /**
     * 表面纹理可用时的处理
     *
     * @param surfaceTexture 可用的表面纹理
     * @param width 表面宽度
     * @param height 表面高度
     */
    override fun onSurfaceTextureAvailable(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        // The delegate sees every event first; its result alone decides what the destroyed
        // callback returns.
        delegate?.onSurfaceTextureAvailable(
            surfaceTexture,
            width,
            height
        )

        player.apply {
            // Attaching runs only while the player has no surface, so later availability events do
            // not attach again.
            if (surface == null) {
                // The work is posted to the activity's UI thread rather than run inside this
                // callback.
                activity.runOnUiThread(
                    TaskRunner(
                        4,
                        this,
                        surfaceTexture
                    )
                )
            }
        }
    }

    /**
     * 表面纹理大小变化时的处理
     *
     * @param surfaceTexture 变化的表面纹理
     * @param width 新宽度
     * @param height 新高度
     */
    override fun onSurfaceTextureSizeChanged(
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        delegate?.onSurfaceTextureSizeChanged(
            surfaceTexture,
            width,
            height
        )
    }

    /**
     * 表面纹理销毁时的处理
     *
     * @param surfaceTexture 被销毁的表面纹理
     * @return 委托监听器的返回值，没有委托时返回false
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // Without a delegate this returns false, so TextureView does not release the
        // SurfaceTexture itself.
        return delegate?.onSurfaceTextureDestroyed(surfaceTexture) ?: false
    }

    /**
     * 表面纹理更新时的处理
     *
     * @param surfaceTexture 更新的表面纹理
     */
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        delegate?.onSurfaceTextureUpdated(surfaceTexture)
    }
}
