/*
 * Collects a path and a map of parameters through chained setters. It then sends them as a native
 * HTTP request and copies the native result into an HttpResponse. Each verb method passes its
 * HttpRequestMethod to executeRequest. executeRequest serializes all parameters as a JSON body,
 * whatever the verb, and makes the native call on the IO dispatcher. The builder keeps its state
 * after a request, so reusing it sends the same path and parameters again.
 */
package com.brirolin.ai.rapid.kit

import http.HttpRequestMethod
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * HTTP请求构建器类
 *
 * 用于构建和执行HTTP请求
 *
 * @property requestPath 请求路径
 * @property requestParams 请求参数Map
 */
class HttpBuilder {
    private var requestPath: String = ""
    /**
     * A later value for the same key replaces the earlier one, whether it comes from param or from
     * params.
     */
    private val requestParams: MutableMap<String, Any> = mutableMapOf()

    /**
     * 设置请求路径
     *
     * @param path 请求路径
     * @return 当前HttpBuilder实例，用于链式调用
     */
    fun path(path: String): HttpBuilder {
        requestPath = path
        return this
    }

    /**
     * 添加单个请求参数
     *
     * @param key 参数键
     * @param value 参数值
     * @return 当前HttpBuilder实例，用于链式调用
     */
    fun param(key: String, value: Any): HttpBuilder {
        requestParams[key] = value
        return this
    }

    /**
     * 批量添加请求参数
     *
     * @param params 参数Map
     * @return 当前HttpBuilder实例，用于链式调用
     */
    fun params(params: Map<String, Any>): HttpBuilder {
        requestParams.putAll(params)
        return this
    }

    /**
     * 执行HTTP GET请求
     *
     * @return HttpResponse响应结果
     */
    suspend fun get(): HttpResponse {
        return executeRequest(HttpRequestMethod.GET)
    }

    /**
     * 执行HTTP POST请求
     *
     * @return HttpResponse响应结果
     */
    suspend fun post(): HttpResponse {
        return executeRequest(HttpRequestMethod.POST)
    }

    /**
     * 执行HTTP PATCH请求
     *
     * @return HttpResponse响应结果
     */
    suspend fun patch(): HttpResponse {
        return executeRequest(HttpRequestMethod.PATCH)
    }

    /**
     * 执行HTTP DELETE请求
     *
     * @return HttpResponse响应结果
     */
    suspend fun delete(): HttpResponse {
        return executeRequest(HttpRequestMethod.DELETE)
    }

    private suspend fun executeRequest(method: HttpRequestMethod): HttpResponse {
        // An empty path is rejected before any native call, with code -1.
        if (requestPath.isEmpty()) {
            return HttpResponse(
                success = false,
                message = "Path is required",
                code = -1
            )
        }
        // Built before switching threads; for example param("a", 1) alone gives the body {"a":1}.
        val bodyData = JSONObject(requestParams).toString()
        return withContext(Dispatchers.IO) {
            // The method is passed as its enum ordinal, so native code depends on the declaration
            // order of HttpRequestMethod.
            val pointer = nativeHttpRequest(requestPath, method.ordinal, bodyData)
            if (pointer != 0L) {
                val resp = HttpResponse(
                    data = nativeHttpRespGetData(pointer),
                    success = nativeHttpRespGetSuccess(pointer) != 0,
                    message = nativeHttpRespGetMessage(pointer),
                    code = nativeHttpRespGetCode(pointer)
                )
                // Freed only after all four getters have been read, because they read from this
                // pointer.
                nativeHttpRespFree(pointer)
                resp
            } else {
                // A zero pointer gives a failure with code -1, the same code as a missing path;
                // only the message tells them apart.
                HttpResponse(
                    success = false,
                    message = "Invalid",
                    code = -1
                )
            }
        }
    }

    private external fun nativeHttpRequest(path: String, method: Int, body: String): Long
    private external fun nativeHttpRespFree(pointer: Long)
    private external fun nativeHttpRespGetSuccess(pointer: Long): Int
    private external fun nativeHttpRespGetMessage(pointer: Long): String
    private external fun nativeHttpRespGetCode(pointer: Long): Int
    private external fun nativeHttpRespGetData(pointer: Long): String
}
