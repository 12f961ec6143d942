// Stand-in for the native side of com.brirolin.ai.rapid.kit.Instruct (RapidKit): the device answers
// a JSON command over an established pipe with its body as data.
package rapidkit.standin

import android.util.JsonReader
import android.util.JsonToken
import com.brirolin.ai.rapid.kit.Instruct
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.io.StringReader

@Implements(Instruct::class)
class ShadowInstruct {

    @RealObject
    private lateinit var instruct: Instruct

    @Implementation
    fun nativeCreate(pipePointer: Long): Long =
        DeviceSide.newHandle().also { DeviceSide.instructs[it] = pipePointer }

    @Implementation
    fun nativeRelease(pointer: Long) {
        DeviceSide.instructs.remove(pointer)
    }

    // 1: the pipe is not established; 9: the body is not JSON; else 0 with the body as data.
    @Implementation
    fun nativeRequest(pointer: Long, command: String, bodyStr: String) {
        val pipe = DeviceSide.pipes[DeviceSide.instructs[pointer]]
        instruct.onNativeResponse(
            when {
                pipe?.status != DeviceSide.CONNECTED -> """{"code":1}"""
                !isJson(bodyStr) -> """{"code":9}"""
                else -> """{"code":0,"data":$bodyStr}"""
            }
        )
    }

    // A strict reader: one JSON object or array and nothing after it.
    private fun isJson(body: String): Boolean = runCatching {
        JsonReader(StringReader(body)).run { skipValue(); peek() == JsonToken.END_DOCUMENT }
    }.getOrDefault(false)
}
