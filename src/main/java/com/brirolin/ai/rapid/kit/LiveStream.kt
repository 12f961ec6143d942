/*
 * Wraps a native live stream created from a Pipe, either the default or the secondary one. It
 * forwards start, stop, keyframe and quality requests to that stream by handle. Pausing is not
 * offered: pause and resume throw, and isPaused is fixed at false. destroy frees the handle once
 * and zeroes it, so later calls pass zero to native code.
 */
package com.brirolin.ai.rapid.kit

/**
 * 实时流类
 *
 * 提供实时视频流管理功能，实现StreamInterface接口
 * 支持默认流和副流创建，以及流控制操作
 *
 * @property nativePointer Native实现的指针
 */
class LiveStream private constructor() : StreamInterface {
    /**
     * Zero until a factory sets it, and zero again after destroy.
     */
    internal var nativePointer: Long = 0
        private set

    companion object {
        /**
         * 创建默认实时流实例
         *
         * @param pipe 主管道
         * @return 实时流实例
         */
        fun createDefault(pipe: Pipe): LiveStream =
            LiveStream().apply {
                nativePointer = nativeCreateDefault(pipe.nativePointer)
            }

        /**
         * 创建副实时流实例
         *
         * @param pipe 主管道
         * @return 实时流实例
         */
        fun createSecondary(pipe: Pipe): LiveStream =
            LiveStream().apply {
                nativePointer = nativeCreateSecondary(pipe.nativePointer)
            }

        // Native methods as external functions
        external fun nativeCreateDefault(pipePointer: Long): Long
        external fun nativeCreateSecondary(pipePointer: Long): Long
    }

    /**
     * 流暂停操作
     *
     * @throws UnsupportedOperationException 直播流不支持暂停操作
     */
    override fun pause() {
        // Callers that use this through StreamInterface must expect this exception for live
        // streams.
        throw UnsupportedOperationException("Not supported")
    }

    /**
     * 流恢复操作
     *
     * @throws UnsupportedOperationException 直播流不支持恢复操作
     */
    override fun resume() {
        throw UnsupportedOperationException("Not supported")
    }

    /**
     * 检查流是否暂停
     *
     * @return 始终返回false，直播流不支持暂停
     */
    override val isPaused: Boolean = false

    /**
     * 检查流是否已启动
     *
     * @return 流启动状态
     */
    override val isStarted: Boolean
        get() = nativeIsStarted(nativePointer) == 1

    /**
     * 启动流
     */
    override fun start() {
        // Returns nothing; isStarted asks native code for the current state.
        nativeStart(nativePointer)
    }

    /**
     * 停止流
     */
    override fun stop() {
        nativeStop(nativePointer)
    }

    /**
     * 销毁流资源
     */
    override fun destroy() {
        // The zero check makes a second destroy do nothing.
        nativePointer.let {
            if (it != 0L) {
                nativeRelease(it)
                nativePointer = 0
            }
        }
    }

    /**
     * 请求关键帧
     */
    fun requestKeyFrame() {
        nativeRequestKeyFrame(nativePointer)
    }

    /**
     * 切换视频质量
     *
     * @param level 质量级别
     */
    fun switchQuality(level: Int) {
        // The level is passed to native code unchanged, with no range check here.
        nativeSwitchQuality(nativePointer, level)
    }

    /**
     * 获取流提供者
     *
     * @param numberOfProviders 提供者索引
     * @return 流提供者实例
     */
    override fun provider(numberOfProviders: Int): Provider {
        // Native code looks up the provider by index, and the returned handle is wrapped here.
        return Provider.fromNativePointer(
            nativeGetIndexedProvider(nativePointer, numberOfProviders)
        )
    }

    // Native methods
    private external fun nativeIsStarted(pointer: Long): Int
    private external fun nativeStart(pointer: Long)
    private external fun nativeStop(pointer: Long)
    private external fun nativeRelease(pointer: Long)
    private external fun nativeRequestKeyFrame(pointer: Long)
    private external fun nativeSwitchQuality(pointer: Long, level: Int)
    private external fun nativeGetIndexedProvider(pointer: Long, index: Int): Long
}
