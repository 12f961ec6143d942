/*
 * Initializes Core with an app id, host package and language, and expects it to keep the id and
 * package and to report Cloud.NAME as its version name, commit hash and build id. It must also
 * create a rapid_logging folder under the cache directory, and an empty app id must make
 * initialize return false.
 */
package com.brirolin.ai.rapid.kit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rapidkit.standin.Cloud
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoreTest {

    @Test
    fun initializeKeepsAppAndReportsBuild() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(Core.initialize(context, "app-7", "org.example.host", "en"))
        assertEquals("app-7", Core.appId())
        assertEquals("org.example.host", Core.packageName())
        assertEquals(List(3) { Cloud.NAME }, listOf(Core.versionName(), Core.commitHash(), Core.buildId()))
        assertTrue(File(context.cacheDir, "rapid_logging").isDirectory)
        assertFalse(Core.initialize(context, "", "org.example.host"))
    }
}
