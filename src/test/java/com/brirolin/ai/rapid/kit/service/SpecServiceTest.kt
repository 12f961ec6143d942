/*
 * Tests SpecService's device calls on the devices in Cloud's devices.json, after a @Before step
 * that signs in and authenticates so the device routes have a session. It covers paging, filtering
 * and renaming, then online state, battery, thumbnail and timezone reads, singly and by list, and
 * a timezone update.
 */
package com.brirolin.ai.rapid.kit.service

import com.brirolin.ai.rapid.kit.Auth
import com.brirolin.ai.rapid.kit.Pipe
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rapidkit.standin.Cloud

@RunWith(RobolectricTestRunner::class)
class SpecServiceTest {

    @Before
    fun signedIn() = runBlocking {
        assertTrue(Auth.authenticateSync(signIn()))
    }

    @Test
    fun devicesListPageAndRename() = runBlocking {
        val (a, b) = Cloud.deviceIds
        assertEquals(b, SpecService.devicePrimary(b).data!!.deviceId)
        // The arguments must select only the second device, while total counts every match before
        // Cloud's drop and take.
        val page = SpecService.devicePrimaryByPage(1, 1).data!!
        assertEquals(listOf(b), page.list.map { it.deviceId })
        assertEquals(Cloud.deviceIds.size, page.total)
        ok(SpecService.deviceRename(a, "Porch"))
        assertEquals("Porch", SpecService.devicePrimary(a).data!!.deviceName)
        // Cloud matches names case-insensitively by contains. The default paging must send a
        // positive limit, since a missing limit reads as 0 and takes nothing.
        assertEquals(listOf(a), SpecService.devicePrimaryByPage(name = "porch").data!!.list.map { it.deviceId })
        fails(Cloud.NOT_FOUND, SpecService.deviceRename("none", "x"))
    }

    @Test
    fun deviceStateReadsAndTimezoneUpdate() = runBlocking {
        val (a, b) = Cloud.deviceIds
        assertFalse(SpecService.deviceOnlineStatus(a).data!!.isOnline)
        Pipe.create(a).establish()
        assertTrue(SpecService.deviceOnlineStatus(a).data!!.isOnline)
        // Cloud skips unknown ids in the comma-separated list, so only a and b come back.
        assertEquals(setOf(a, b), SpecService.deviceOnlineStatusList(listOf(a, b, "none")).data!!.keys)
        // Failure is expected even though Cloud answers an unknown id with success and an empty
        // object.
        assertFalse(SpecService.deviceOnlineStatus("none").success)
        assertTrue(SpecService.deviceBatteryStatus(a).data!!.level > 0)
        assertEquals(2, SpecService.deviceBatteryStatusList(listOf(a, b)).data!!.size)
        assertNotEquals("", SpecService.deviceThumbnail(a).data!!.url)
        assertEquals(2, SpecService.deviceThumbnailList(listOf(a, b)).data!!.size)
        ok(SpecService.deviceUpdateTimezone(a, "2024-01-01 00:00:00", "UTC"))
        assertEquals(Timezone("UTC", "2024-01-01 00:00:00"), SpecService.deviceTimezone(a).data)
        assertNotEquals("UTC", SpecService.deviceTimezoneList(listOf(a, b)).data!![b]!!.timezone)
    }
}
