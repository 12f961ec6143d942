/*
 * Runs the whole app flow in one Robolectric run. It builds the host activity, creates the plug-in
 * on it, and calls each plug-in entry and SDK service in the order an app would, printing every
 * result through step. The run itself answers for the system, the user and the BLE peripheral: it
 * dispatches permission results, intercepts the GATT connection and fires network callbacks. Time
 * moves only when idle advances the main looper, so each call that waits on a posted answer is
 * followed by an idle long enough for it. Nothing is asserted; the printed lines are the output.
 */
package app.ble

import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.os.Looper
import android.view.TextureView
import android.widget.FrameLayout
import com.brirolin.ai.rapid.kit.Auth
import com.brirolin.ai.rapid.kit.Core
import com.brirolin.ai.rapid.kit.Instruct
import com.brirolin.ai.rapid.kit.Pipe
import com.brirolin.ai.rapid.kit.Resp
import com.brirolin.ai.rapid.kit.compose.LivePlayer
import com.brirolin.ai.rapid.kit.service.AccountService
import com.brirolin.ai.rapid.kit.service.LoginRet
import com.brirolin.ai.rapid.kit.service.PrimaryByPage
import com.brirolin.ai.rapid.kit.service.SpecService
import kotlinx.coroutines.runBlocking
import channel.ChannelResult
import host.HostActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import rapidkit.standin.Cloud
import java.io.File
import java.time.Duration
import java.util.UUID

/**
 * The example: plays the plug-in's host (the Flutter engine and its activity) under Robolectric,
 * calls RapidKitPlugin's entries and the SDK as the app does, and prints each step's result. The
 * system, the user and the BLE peripheral are played here too; the cloud, the device and the
 * renderer are the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class RapidKitExample {

    /**
     * Every printed line goes through here with the same prefix, so the output can be filtered on
     * it.
     */
    private fun step(name: String, value: Any?) = println("[example] $name: $value")

    /** The host's result for one call: prints what the plug-in delivers. */
    private fun result(name: String) = object : ChannelResult {
        // Only success is overridden, so each answer the plug-in delivers is printed under the
        // label the call site gives.
        override fun success(value: Any?) = step(name, value)
    }

    /**
     * Advances the main looper's clock by the given seconds and runs every task due by then. With
     * 0 it runs only what is already due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun run() = runBlocking {
        // setup() takes the activity through create, start and resume, so it can request
        // permissions and host views.
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // Creating the plug-in registers its permission listener on the activity and reads the
        // Bluetooth adapter that the interceptor below attaches to.
        val plugin = RapidKitPlugin(activity)

        // The user grants Bluetooth; the system answers as the platform does.
        plugin.requestBluetoothPermission(result("bluetooth permission (1 granted, 2 denied)"))
        // The last request supplies both the request code and the permission names that the answer
        // must echo.
        val asked = shadowOf(activity).lastRequestedPermission
        // Robolectric routes this to the activity's permission-result handling, which reaches the
        // listener the plug-in registered in its constructor.
        shadowOf(activity).internalCallDispatchActivityResult(
            "@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_GRANTED))
        )

        // The BLE peripheral: one service with a read/write/notify characteristic; it accepts
        // every write and answers on the main looper.
        val address = "00:11:22:33:44:55"
        // This is a random UUID per run; it is passed to the plug-in uppercased below and must
        // still match.
        val characteristic = UUID.randomUUID()
        // Holds the size of each packet the peripheral receives, in order.
        val written = mutableListOf<Int>()
        // Robolectric calls the interceptor with each new GATT opened to this address, so the
        // peripheral is set up before the stack reports anything.
        shadowOf(plugin.manager.bluetoothAdapter.getRemoteDevice(address)).setGattConnectionInterceptor(
            ShadowBluetoothDevice.BluetoothGattConnectionInterceptor { gatt ->
                val shadow = shadowOf(gatt)
                // Services added here are what discovery will report.
                shadow.addDiscoverableService(
                    BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                        addCharacteristic(BluetoothGattCharacteristic(characteristic, 0x1a, 0))
                    })
                // The stack's callback is the plug-in's own; it is kept so every event can be
                // forwarded to it after the wrapping below.
                val stack = shadow.gattCallback
                val main = android.os.Handler(Looper.getMainLooper())
                // The replacement defers each event to a later main-looper turn, so the plug-in
                // never gets an answer inside the call that caused it.
                shadow.gattCallback = object : BluetoothGattCallback() {
                    override fun onConnectionStateChange(g: BluetoothGatt, s: Int, n: Int) {
                        main.post { stack.onConnectionStateChange(g, s, n) }
                    }
                    override fun onServicesDiscovered(g: BluetoothGatt, s: Int) {
                        main.post { stack.onServicesDiscovered(g, s) }
                    }
                    override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, s: Int) {
                        // Sizes are recorded as each packet arrives, before its answer is posted.
                        written += c.value.size
                        main.post { stack.onCharacteristicWrite(g, c, s) }
                    }
                }
                // Connecting only after the wrapper is installed sends the connection state change
                // through the deferral too.
                gatt.connect()
            })
        // Uppercasing shows that the plug-in's lowercasing still matches the characteristic's
        // lowercase UUID string.
        plugin.connect(address, listOf(characteristic.toString().uppercase()), result("ble connect"))
        // Seven seconds covers connection, service discovery and the choice of characteristic,
        // after which the connect result prints true.
        idle(7)
        // The 45 bytes go out as packets of 20, 20 and 5.
        plugin.write(ByteArray(45) { it.toByte() }, result("ble write of 45 bytes"))
        // One second lets the three answered writes chain through and the write result print.
        idle(1)
        // For the 45 bytes above this prints [20, 20, 5].
        step("ble packets sent", written)
        plugin.disconnect()

        plugin.verifyCaptcha("example-captcha", result("captcha"))

        // This only registers the request; nothing is bound until a callback below reports a
        // network.
        plugin.requestNetwork()
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        // Telling each registered callback that the active network is available is what makes the
        // plug-in bind the process; the !! needs Robolectric to report an active network.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        // Once the callback has run, this matches the active network.
        step("process bound to network", connectivity.boundNetworkForProcess)

        // The SDK, as the app uses it.
        step("initialize", Core.initialize(activity, "example-app", activity.packageName))
        step("sdk", "${Core.versionName()} ${Core.commitHash()} ${Core.buildId()} ${Core.appId()} ${Core.packageName()}")
        val user = "+86 13800000000"
        step("send code", AccountService.requireCode(user, AccountService.SCENE_REGISTER))
        // The outbox is keyed by the user and scene pair; getValue throws NoSuchElementException
        // if no code was sent for that pair, which ends the run.
        val code = Cloud.outbox.getValue(user to AccountService.SCENE_REGISTER)
        step("code read from the text message", code)
        // Registration uses the code just read and sets the password that login uses below.
        step("register", AccountService.register(user, code, "secret"))
        // The cast exposes data: it must be a LoginRet with a non-null token, or the cast or the
        // !! on the next line throws.
        val login = AccountService.login(user, "secret") as Resp<*>
        step("login", login)
        step("authenticate", Auth.authenticate((login.data as LoginRet).accessToken!!))
        // Listing devices must return a PrimaryByPage, or this cast throws.
        val devices = SpecService.devicePrimaryByPage().data as PrimaryByPage
        step("devices", devices.list.map { it.deviceId })
        // first() throws if the account has no device; the rest of the run uses this one.
        val deviceId = devices.list.first().deviceId

        val pipe = Pipe.create(deviceId)
        // Registered before establish, so statuses the pipe reports from then on are printed.
        pipe.setStatusCallback { step("pipe status", it) }
        pipe.establish()
        step("online", SpecService.deviceOnlineStatus(deviceId))
        // The instruction object is built on the established pipe and released before the pipe is
        // abolished and destroyed, reversing the setup order.
        val instruct = Instruct.create(pipe)
        step("instruct", instruct.request("light", """{"on":true}"""))
        instruct.release()
        pipe.abolish()
        pipe.destroy()

        // Both listeners are set before the stream is set up and started.
        val player = LivePlayer(activity, deviceId)
        player.onRenderStateUpdate { step("render state", it) }
        player.onPixelSizeChanged { w, h -> step("pixel size", "${w}x$h") }
        player.setupSingleStream()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // The texture view goes into a container that is the activity's content view.
        player.attach(container)
        // Runs the tasks already posted to the main looper without moving its clock.
        idle(0)
        // The system makes the texture's surface available.
        val texture = player.texture() as TextureView
        // The listener is the one installed on the player's texture view; the !! fails if none was
        // set. The surface uses texture name 0, and the view's current size is passed as its size.
        texture.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), texture.width, texture.height)
        player.start()
        val shot = File(activity.cacheDir, "capture.png")
        // Prints the capture's return code and the file's size; File.length() gives 0 if nothing
        // was written.
        step("capture", "${player.capture(shot.path)} ${shot.length()} bytes at $shot")
        player.stop()
        player.release()
    }
}
