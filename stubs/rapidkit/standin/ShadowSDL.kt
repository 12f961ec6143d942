// Stand-in for the native side of com.brirolin.ai.rapid.kit.SDL (RapidSDL): audio input/output and
// video output handles; a video output keeps the surface it draws on.
package rapidkit.standin

import android.view.Surface
import com.brirolin.ai.rapid.kit.SDL
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SDL::class)
class ShadowSDL {

    @Implementation
    fun nativeCreateByAinSL(): Long = output("audio in")

    @Implementation
    fun nativeCreateByAoutSL(): Long = output("audio out")

    @Implementation
    fun nativeCreateVoutByANativeWindow(surface: Surface): Long = output(surface)

    private fun output(target: Any): Long = DeviceSide.newHandle().also { DeviceSide.outputs[it] = target }
}
