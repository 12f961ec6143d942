package com.brirolin.ai.rapid.kit

import android.content.Context
import java.io.File

/**
 * Rapid核心类
 *
 * 提供SDK初始化和基本信息获取功能
 */
object Core {

    /**
     * These libraries load once, in this order, the first time Core is touched. A missing library
     * throws UnsatisfiedLinkError there.
     */
    init {
        System.loadLibrary("RapidKit")
        System.loadLibrary("RapidCore")
        System.loadLibrary("RapidSDL")
        System.loadLibrary("RapidMedia")
    }

    /**
     * 初始化Rapid核心SDK
     *
     * @param context Android上下文
     * @param appId 应用ID
     * @param packageName 应用包名
     * @param language 语言设置
     * @param debug 是否启用调试模式
     * @param logLevel 日志级别
     * @param logPath 日志路径
     * @return 初始化是否成功
     */
    fun initialize(
        context: Context,
        appId: String,
        packageName: String,
        language: String = "zh-cn",
        debug: Boolean = false,
        logLevel: Int = 0,
        logPath: String? = null
    ): Boolean {
        // Without logPath, logs go to cacheDir/rapid_logging, which is created if absent; the
        // mkdirs result is ignored. The platform is always "android" and debug goes as 1 or 0.
        // Only a native result of exactly 1 counts as success.
        return nativeCoreInitialize(
            appId,
            packageName,
            "android",
            language,
            logLevel,
            logPath ?: File(
                context.cacheDir,
                "rapid_logging"
            ).apply { mkdirs() }.absolutePath,
            if (debug) 1 else 0
        ) == 1
    }

    /**
     * 获取Rapid核心提交哈希
     *
     * @return 提交哈希字符串
     */
    fun commitHash(): String {
        return nativeCommitHash()
    }

    /**
     * 获取Rapid核心版本名称
     *
     * @return 版本名称字符串
     */
    fun versionName(): String {
        return nativeVersionName()
    }

    /**
     * 获取Rapid核心构建ID
     *
     * @return 构建ID字符串
     */
    fun buildId(): String {
        return nativeBuildId()
    }

    /**
     * 获取应用包名
     *
     * @return 包名字符串
     */
    fun packageName(): String {
        // This returns the value held by the native side, not the one read from the context.
        return nativePackageName()
    }

    /**
     * 获取应用ID
     *
     * @return 应用ID字符串
     */
    fun appId(): String {
        return nativeAppId()
    }

    // Private native methods
    private external fun nativeCoreInitialize(
        appId: String,
        packageName: String,
        platform: String,
        language: String,
        logLevel: Int,
        logPath: String,
        debug: Int
    ): Int

    private external fun nativeCommitHash(): String
    private external fun nativeVersionName(): String
    private external fun nativeBuildId(): String
    private external fun nativePackageName(): String
    private external fun nativeAppId(): String
}
