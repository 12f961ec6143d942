// Stands in for the startup library's helper that makes an async Handler.
package startup

import android.os.Handler
import android.os.Looper

object AsyncHandlerFactory {
    fun create(looper: Looper): Handler = Handler.createAsync(looper)
}
