// Stands in for the profile installer's delayed write task. The write looks for the baseline
// profile in the app's assets; when it is missing, code 6 and the cause go to a ProfileCallback.
package startup

import android.content.Context
import app.callbacks.GenericHandler
import java.io.IOException

class DelayedContextTask(val context: Context, val kind: Int) : Runnable {

    override fun run() {
        val callback = GenericHandler(kind)
        try {
            context.assets.open("dexopt/baseline.prof").close()
        } catch (e: IOException) {
            callback.onResultReceived(6, e)
        }
    }
}
