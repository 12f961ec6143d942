/*
 * Shows that ContinuationCallback, for kinds 0 and 1, hands a WebView value to its pending request
 * wrapped in a one-element list.
 */
package app.callbacks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContinuationCallbackTest {

    @Test
    fun webViewValueBecomesTheReply() {
        val replies = mutableListOf<Any?>()
        ContinuationCallback(PendingRequest { replies.add(it) }, 0).onReceiveValue(true)
        ContinuationCallback(PendingRequest { replies.add(it) }, 1).onReceiveValue("done")
        assertEquals(listOf(listOf(true), listOf("done")), replies)
    }
}
