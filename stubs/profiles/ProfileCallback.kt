// Stands in for the profile installer's diagnostics callback.
package profiles

import java.io.Serializable

interface ProfileCallback {
    fun onResultReceived(code: Int, data: Serializable?)

    fun onDiagnostic()
}
