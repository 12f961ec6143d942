/*
 * Wraps the device endpoints under /v2 as suspend calls that each return a Resp. Each list method
 * joins its ids into one comma-separated device_id param, POSTs it, and decodes the body as a JSON
 * object keyed by device id, where an entry that fails to decode stays as null. Each single-device
 * method calls its list counterpart with a one-item list and turns a missing or null entry into an
 * error. Paged listing and lookup by id share the private _primary. Renaming and timezone updates
 * send PATCH requests whose result comes from toRet.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Http
import com.brirolin.ai.rapid.kit.Resp
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

object SpecService {

    /** Primary device info by device id, an empty one if none is listed. */
    suspend fun devicePrimary(deviceId: String): Resp<Primary?> {
        // Only deviceId is passed, so offset, limit and name keep _primary's defaults and the
        // query is narrowed by id alone.
        val resp = _primary(deviceId = deviceId)
        // Resp's code and message may be null, so -1 and a fixed text stand in for them.
        if (!resp.success) return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Server Error")
        // A null body or an empty list both end in a successful default Primary rather than an
        // error, so callers cannot tell "not found" from a found device by success alone.
        return Resp.success(resp.data?.list?.firstOrNull() ?: Primary())
    }

    /** Device list by page, maybe null. */
    suspend fun devicePrimaryByPage(
        offset: Int = 0,
        limit: Int = 10,
        name: String = "",
    ): Resp<PrimaryByPage?> {
        // Passes the paging args straight through with deviceId left at its default.
        return _primary(offset, limit, name)
    }

    /** Get device online status. */
    suspend fun deviceOnlineStatus(deviceId: String): Resp<OnlineStatus?> {
        // Reuses the list request, so one id costs the same single POST as many.
        val resp = deviceOnlineStatusList(listOf(deviceId))
        if (!resp.success) return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Error")
        // The inline return fires when the map has no key for deviceId or its entry failed to
        // decode; either way an error is returned, with the success Resp's code and message if it
        // has them.
        return Resp.success(resp.data?.get(deviceId)
            ?: return Resp.error(resp.code ?: -1, resp.message ?: "No response for $deviceId"))
    }

    /** Get devices online status. */
    suspend fun deviceOnlineStatusList(
        devices: List<String>,
    ): Resp<Map<String, OnlineStatus?>> {
        // For example ["a", "b"] becomes "a,b"; an empty list gives an empty param.
        val deviceIds = devices.joinToString(",")
        val response = Http.create()
            .path("/v2/device/online")
            .param("device_id", deviceIds)
            .post()
        // A failed HTTP response becomes an error Resp before the body is read.
        if (!response.success) return Resp.error(response.code, response.message ?: "Unknown Error")
        return response.toResp {
            // A null or empty body yields null data, not an empty map.
            if (it.isNullOrEmpty()) return@toResp null
            // A body that is not a JSON object gives null; an entry that does not decode gives a
            // null entry, and the others are kept.
            try {
                // Keys are kept as sent by the server; a value that is not a JSON object throws
                // inside runCatching and becomes null for that key only.
                Http.json.parseToJsonElement(it).jsonObject.mapValues { value ->
                    runCatching { Http.json.decodeFromJsonElement<OnlineStatus>(value.value.jsonObject) }.getOrNull()
                }
            } catch (e: Exception) {
                // Reached when the body is not valid JSON or its top level is not an object, so
                // the whole map is null.
                null
            }
        }
    }

    /** Get device battery status. */
    suspend fun deviceBatteryStatus(deviceId: String): Resp<BatteryStatus?> {
        // Same flow as deviceOnlineStatus, over the battery list.
        val resp = deviceBatteryStatusList(listOf(deviceId))
        if (!resp.success) return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Error")
        return Resp.success(resp.data?.get(deviceId)
            ?: return Resp.error(resp.code ?: -1, resp.message ?: "No response for $deviceId"))
    }

    /** Get devices battery status. */
    suspend fun deviceBatteryStatusList(
        devices: List<String>,
    ): Resp<Map<String, BatteryStatus?>> {
        val deviceIds = devices.joinToString(",")
        val response = Http.create()
            .path("/v2/stats/battery")
            .param("device_id", deviceIds)
            .post()
        if (!response.success) return Resp.error(response.code, response.message ?: "Unknown Error")
        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            try {
                // Same per-entry decoding as the online-status list, with BatteryStatus as the
                // target type.
                Http.json.parseToJsonElement(it).jsonObject.mapValues { value ->
                    runCatching { Http.json.decodeFromJsonElement<BatteryStatus>(value.value.jsonObject) }.getOrNull()
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /** Rename device. */
    suspend fun deviceRename(deviceId: String, name: String): Resp<Unit> {
        // Sends a PATCH with both params and no body decoding here; the Resp<Unit> comes from
        // toRet.
        return Http.create()
            .path("/v2/device/name")
            .param("device_id", deviceId)
            .param("name", name)
            .patch()
            .toRet()
    }

    /** Get device thumbnail, maybe null. */
    suspend fun deviceThumbnail(deviceId: String): Resp<Thumbnail?> {
        // Same flow as deviceOnlineStatus, over the thumbnail list.
        val resp = deviceThumbnailList(listOf(deviceId))
        if (!resp.success) return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Error")
        return Resp.success(resp.data?.get(deviceId)
            ?: return Resp.error(resp.code ?: -1, resp.message ?: "No response for $deviceId"))
    }

    /** Get devices thumbnail list, each item maybe null. */
    suspend fun deviceThumbnailList(devices: List<String>): Resp<Map<String, Thumbnail?>> {
        val deviceIds = devices.joinToString(",")
        val response = Http.create()
            .path("/v2/device/thumbnail")
            .param("device_id", deviceIds)
            .post()
        if (!response.success) return Resp.error(response.code, response.message ?: "Unknown Error")
        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            try {
                // Each entry decodes to Thumbnail on its own, so one bad entry does not drop the
                // rest.
                Http.json.parseToJsonElement(it).jsonObject.mapValues { value ->
                    runCatching { Http.json.decodeFromJsonElement<Thumbnail>(value.value.jsonObject) }.getOrNull()
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /** Get device timezone, maybe null. */
    suspend fun deviceTimezone(deviceId: String): Resp<Timezone?> {
        val resp = deviceTimezoneList(listOf(deviceId))
        if (!resp.success) return Resp.error(resp.code ?: -1, resp.message ?: "Unknown Error")
        // A null map, a missing key and a null entry all give the same "No response" error.
        return Resp.success(resp.data?.get(deviceId)
            ?: return Resp.error(resp.code ?: -1, resp.message ?: "No response for $deviceId"))
    }

    /** Get devices timezone list, maybe null. */
    suspend fun deviceTimezoneList(devices: List<String>): Resp<Map<String, Timezone?>> {
        val deviceIds = devices.joinToString(",")
        val response = Http.create()
            .path("/v2/device/tz")
            .param("device_id", deviceIds)
            .post()
        if (!response.success) return Resp.error(response.code, response.message ?: "Unknown Error")
        return response.toResp {
            if (it.isNullOrEmpty()) return@toResp null
            try {
                // Decodes each entry to Timezone with the same null-on-failure rule as the other
                // lists.
                Http.json.parseToJsonElement(it).jsonObject.mapValues { value ->
                    runCatching { Http.json.decodeFromJsonElement<Timezone>(value.value.jsonObject) }.getOrNull()
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    /** Update device timezone. */
    suspend fun deviceUpdateTimezone(deviceId: String, time: String, zone: String): Resp<Unit> {
        // time and zone are sent as given, with no format check in this method.
        return Http.create()
            .path("/v2/device/tz")
            .param("device_id", deviceId)
            .param("time", time)
            .param("zone", zone)
            .patch()
            .toRet()
    }

    // Private Methods

    private suspend fun _primary(
        offset: Int = 0,
        limit: Int = 10,
        name: String = "",
        deviceId: String = ""
    ): Resp<PrimaryByPage?> {
        // The same deviceId is sent as both uuid and device_id; name, offset and limit are always
        // sent too.
        val response = Http.create()
            .path("/v2/device/list")
            .param("uuid", deviceId)
            .param("device_id", deviceId)
            .param("name", name)
            .param("offset", offset)
            .param("limit", limit)
            .post()
        if (!response.success) return Resp.error(
            response.code,
            response.message ?: "Unknown Server Error"
        )
        return response.toResp {
            // A null or empty body gives null data instead of throwing.
            if (it.isNullOrEmpty()) null
            else {
                try {
                    // Any decode failure is swallowed to null, so a malformed body looks like no
                    // data.
                    Http.json.decodeFromString<PrimaryByPage>(it)
                } catch (e: Exception) {
                    null
                }
            }
        } ?: Resp.success(PrimaryByPage())
    }
}
