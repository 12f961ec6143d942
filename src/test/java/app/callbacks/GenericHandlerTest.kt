/*
 * Checks what GenericHandler does for several kinds, where each kind selects one behaviour of the
 * same class. The behaviours covered are view-model factory, supplier, predicate, preference
 * summary, RxJava error consumer and profile-installer diagnostics. Outcomes are read from return
 * values, from Robolectric's log shadow under the ProfileInstaller tag, and from RxJava's global
 * error hook.
 */
package app.callbacks

import android.util.Log
import androidx.fragment.app.FragmentManagerViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class GenericHandlerTest {

    /**
     * The error handler set below is global, so it is reset after every test to keep it from
     * reaching others.
     */
    @After
    fun resetPlugins() = RxJavaPlugins.reset()

    @Test
    fun factorySupplierPredicateAndSummary() {
        val app = RuntimeEnvironment.getApplication()
        // Kind 8 makes a DefaultViewModel and kind 0 a FragmentManagerViewModel, whichever class
        // is requested.
        assertTrue(GenericHandler(8).create(ViewModel::class.java, CreationExtras.Empty) is DefaultViewModel)
        assertTrue(GenericHandler(0).create(ViewModel::class.java) is FragmentManagerViewModel)
        // Kind 0 also supplies null and accepts any value as a predicate.
        assertNull(GenericHandler(0).get())
        assertTrue(GenericHandler(0).test(Unit))
        // Kinds 9 and 10 show the preference's text or entry, or Not set when none is set.
        assertEquals("Not set", GenericHandler(9).provideSummary(EditTextPreference(app)))
        assertEquals("Not set", GenericHandler(10).provideSummary(ListPreference(app)))
        assertEquals("Home", GenericHandler(9).provideSummary(EditTextPreference(app).apply { text = "Home" }))
        assertEquals("Daily", GenericHandler(10).provideSummary(ListPreference(app).apply { entry = "Daily" }))
    }

    @Test
    fun kind27SwallowsErrorsOtherKindsHandThemToRxJava() {
        val handled = mutableListOf<Throwable>()
        RxJavaPlugins.setErrorHandler { handled.add(it) }
        val error = IllegalStateException()
        // Kind 27 drops the error. Kind 0 passes it to RxJava wrapped in
        // OnErrorNotImplementedException, so exactly one error reaches the handler, with the
        // original as its cause.
        GenericHandler(27).accept(error)
        GenericHandler(0).accept(error)
        assertSame(error, (handled.single() as OnErrorNotImplementedException).cause)
    }

    @Test
    fun kind11LogsNothingCodes6To8LogAsErrors() {
        GenericHandler(11).onResultReceived(6, IOException())
        GenericHandler(11).onDiagnostic()
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty())
        // For kind 0, code 5 logs at debug, codes 6 to 8 at error, and onDiagnostic at debug; kind
        // 11 logs none of these.
        for (code in 5..8) GenericHandler(0).onResultReceived(code, IOException())
        GenericHandler(0).onDiagnostic()
        assertEquals(
            listOf(Log.DEBUG, Log.ERROR, Log.ERROR, Log.ERROR, Log.DEBUG),
            ShadowLog.getLogsForTag("ProfileInstaller").map { it.type }
        )
    }
}
