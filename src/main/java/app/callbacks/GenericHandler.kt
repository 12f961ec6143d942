/*
 * Bundles several small callbacks behind one class: a ViewModel factory, a profile-installer
 * result listener, and an RxJava Supplier, Consumer and Predicate. It also provides preference
 * summaries. The kind chosen at construction decides which branch each method takes, and the
 * secondary constructors only fix a kind. Instances keep no state between calls, so methods may be
 * called in any order. Several branches cast their argument without checking, so a value of
 * another type throws ClassCastException.
 */
package app.callbacks

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import io.reactivex.rxjava3.exceptions.OnErrorNotImplementedException
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import pigeon.ProxyRegistrar
import profiles.ProfileCallback
import java.io.Serializable

/**
 * Shared implementation of several small callbacks; [kind] selects the behavior of an instance.
 */
class GenericHandler(val kind: Int) :
    ViewModelProvider.Factory,
    ProfileCallback,
    Supplier<Any?>,
    Consumer<Any>,
    Predicate<Any> {

    /**
     * The value argument is discarded; only kind is kept.
     */
    constructor(kind: Int, value: Any?) : this(kind)

    /**
     * The registrar is ignored and the instance always gets kind 6.
     */
    constructor(registrar: ProxyRegistrar) : this(6)

    /**
     * Kind 25 is fixed here; the two collections built below are not stored anywhere.
     */
    constructor() : this(25) {
        androidx.collection.ArrayMap<Any?, Any?>()
        androidx.collection.ArraySet<Any?>()
    }

    private fun ignoreValue(value: Any?) {}

    private fun doNothing() {}

    private fun ignoreResult(code: Int, data: Serializable?) {}

    /**
     * Kind 8 builds a DefaultViewModel; every other kind returns FragmentManagerViewModel(true),
     * whatever modelClass is.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (kind) {
        8 -> DefaultViewModel()
        else -> androidx.fragment.app.FragmentManagerViewModel(true)
    } as T

    override fun accept(value: Any) {
        when (kind) {
            // Kind 27 swallows every value, which matches its toString of EmptyConsumer.
            27 -> { }
            else -> {
                // Every other kind treats the value as an error, so a non-Throwable argument
                // throws ClassCastException here.
                val throwable = value as Throwable
                // Wrapping the throwable marks it as an error without a handler before it goes to
                // the global RxJava error hook.
                RxJavaPlugins.onError(OnErrorNotImplementedException(throwable))
            }
        }
    }

    override fun onResultReceived(code: Int, data: Serializable?) {
        when (kind) {
            // Kind 11 drops every result, failures included.
            11 -> { }
            else -> {
                // Known codes map to fixed labels; code 9, 0 or anything above 11 gives an empty
                // message, which still goes to Log.d.
                val message = when (code) {
                    1 -> "RESULT_INSTALL_SUCCESS"
                    2 -> "RESULT_ALREADY_INSTALLED"
                    3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                    4 -> "RESULT_NOT_WRITABLE"
                    5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                    6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                    7 -> "RESULT_IO_EXCEPTION"
                    8 -> "RESULT_PARSE_EXCEPTION"
                    10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                    11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                    else -> ""
                }
                // Codes 6, 7 and 8 are failures and carry the causing throwable
                if (code != 6 && code != 7 && code != 8) {
                    Log.d("ProfileInstaller", message)
                } else {
                    // data must be a Throwable or null here; Log.e then attaches its stack trace
                    // when present.
                    Log.e("ProfileInstaller", message, data as Throwable?)
                }
            }
        }
    }

    /**
     * Both branches delegate to create(modelClass), so extras never change the result.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = when (kind) {
        8 -> create(modelClass)
        else -> create(modelClass)
    }

    override fun get(): Any? = null

    override fun onDiagnostic() {
        when (kind) {
            // Kind 11 stays silent, as it does for results; every other kind logs one fixed debug
            // line.
            11 -> { }
            else -> {
                Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
            }
        }
    }

    fun provideSummary(preference: Preference): CharSequence? {
        when (kind) {
            9 -> {
                val editTextPreference = preference as EditTextPreference
                // Null or empty text falls back to a fixed string resource; otherwise the current
                // text is the summary.
                return if (TextUtils.isEmpty(editTextPreference.text)) editTextPreference.context.getString(2131623996) else editTextPreference.text
            }

            else -> {
                // Any kind other than 9 expects a ListPreference and shows the selected entry,
                // with the same fallback when none is chosen.
                val listPreference = preference as ListPreference
                return if (TextUtils.isEmpty(listPreference.entry)) listPreference.context.getString(2131623996) else listPreference.entry
            }
        }
    }

    /**
     * Every value passes, whatever the kind.
     */
    override fun test(value: Any): Boolean = true

    override fun toString(): String = when (kind) {
        27 -> "EmptyConsumer"
        else -> super.toString()
    }

    companion object {
        @JvmField
        var discard: GenericHandler? = null

        @JvmField
        var reset: GenericHandler? = null
    }
}
