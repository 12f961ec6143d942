// Stands in for the native side of com.brirolin.ai.rapid.kit.Core (the maker's RapidKit/RapidCore
// libraries): keeps the settings initialize gets in Cloud and names the stand-in as its build.
package rapidkit.standin

import com.brirolin.ai.rapid.kit.Core
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(Core::class)
class ShadowCore {

    @Implementation
    fun nativeCoreInitialize(
        appId: String,
        packageName: String,
        platform: String,
        language: String,
        logLevel: Int,
        logPath: String,
        debug: Int
    ): Int = Cloud.initialize(appId, packageName, language)

    @Implementation
    fun nativeCommitHash(): String = Cloud.NAME

    @Implementation
    fun nativeVersionName(): String = Cloud.NAME

    @Implementation
    fun nativeBuildId(): String = Cloud.NAME

    @Implementation
    fun nativePackageName(): String = Cloud.packageName

    @Implementation
    fun nativeAppId(): String = Cloud.appId

    companion object {
        @Resetter
        @JvmStatic
        fun reset() {
            Cloud.reset()
        }
    }
}
