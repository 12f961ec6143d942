// Stands in for the native side of com.brirolin.ai.rapid.kit.HttpBuilder (the maker's RapidKit
// library): sends each request to Cloud and reads and frees the answers it keeps under handles.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.HttpBuilder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(HttpBuilder::class)
class ShadowHttpBuilder {

    @Implementation
    fun nativeHttpRequest(path: String, method: Int, body: String): Long = Cloud.request(path, method, body)

    @Implementation
    fun nativeHttpRespFree(pointer: Long) {
        Cloud.answers.remove(pointer)
    }

    @Implementation
    fun nativeHttpRespGetSuccess(pointer: Long): Int = if (answer(pointer).success) 1 else 0

    @Implementation
    fun nativeHttpRespGetMessage(pointer: Long): String = answer(pointer).message

    @Implementation
    fun nativeHttpRespGetCode(pointer: Long): Int = answer(pointer).code

    @Implementation
    fun nativeHttpRespGetData(pointer: Long): String = answer(pointer).data

    private fun answer(pointer: Long) = Cloud.answers.getValue(pointer)
}
