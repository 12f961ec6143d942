// Stands in for the ShadowProvider that Robolectric's annotation processor would generate for the
// stand-in shadows (found through META-INF/services): after each test it calls the @Resetter of
// every shadow listed in robolectric.properties, so each test starts from clean stand-in state.
package rapidkit.standin

import org.robolectric.annotation.Resetter
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import java.util.Properties

class StandinShadows : ShadowProvider {

    override fun reset(tracker: ClassTracker) {
        val config = Properties()
        javaClass.classLoader.getResourceAsStream("robolectric.properties")?.use { config.load(it) }
        config.getProperty("shadows", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { name ->
            Class.forName(name, true, javaClass.classLoader).methods
                .filter { it.isAnnotationPresent(Resetter::class.java) }
                .forEach { it.invoke(null) }
        }
    }

    override fun getProvidedPackageNames(): Array<String> = emptyArray()

    /**
     * Lists no shadowed classes, unlike Robolectric's generated provider, which maps each shadowed
     * class to its shadow.
     */
    override fun getShadows(): Collection<Map.Entry<String, String>> = emptyList()
}
