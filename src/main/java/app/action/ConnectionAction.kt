package app.action

import app.ble.BleManager

/**
 * An action bound to a BleManager; the manager only constructs it.
 */
class ConnectionAction(val kind: Int, val manager: BleManager)
