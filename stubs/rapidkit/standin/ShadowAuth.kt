// Stands in for the native side of com.brirolin.ai.rapid.kit.Auth (the maker's RapidKit library):
// the cloud checks the token and makes it the session.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.Auth
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(Auth::class)
class ShadowAuth {

    @Implementation
    fun nativeAuthenticate(accessToken: String): Long = Cloud.authenticate(accessToken)
}
