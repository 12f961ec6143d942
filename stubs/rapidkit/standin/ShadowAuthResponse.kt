// Stands in for the native side of com.brirolin.ai.rapid.kit.AuthResponse (the maker's RapidKit
// library): reads and frees the authentication answers Cloud keeps under their handles.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.AuthResponse
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AuthResponse::class)
class ShadowAuthResponse {

    @Implementation
    fun nativeAuthRespFree(pointer: Long) {
        Cloud.authAnswers.remove(pointer)
    }

    @Implementation
    fun nativeAuthRespGetUserId(pointer: Long): Int = answer(pointer).token?.userId ?: 0

    @Implementation
    fun nativeAuthRespGetIssueAt(pointer: Long): Int = answer(pointer).token?.issueAt ?: 0

    @Implementation
    fun nativeAuthRespGetExpiresIn(pointer: Long): Int = answer(pointer).token?.expiresIn ?: 0

    @Implementation
    fun nativeAuthRespGetSuccess(pointer: Long): Int = if (answer(pointer).token != null) 1 else 0

    @Implementation
    fun nativeAuthRespGetMessage(pointer: Long): String = answer(pointer).message

    @Implementation
    fun nativeAuthRespGetCode(pointer: Long): Int = answer(pointer).code

    private fun answer(pointer: Long) = Cloud.authAnswers.getValue(pointer)
}
