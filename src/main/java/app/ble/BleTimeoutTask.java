package app.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Delayed BLE action bound to one BleManager. Kind is fixed at construction, so each scheduled
 * action needs its own instance.
 */
public final class BleTimeoutTask implements Runnable {
    public final int kind;
    public final BleManager connection;

    public BleTimeoutTask(BleManager connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    // kind selects the delayed action: 0 retry, 1 write timeout, 2 discovery timeout,
    // 3 connection timeout, otherwise restart service discovery
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BleManager connection2 = this.connection;
                // The cleaning check and connect both run under the manager lock, so a retry
                // cannot start once cleanup has begun.
                synchronized (connection2.lock) {
                    if (!connection2.cleaning) {
                        BleManager.log("[BLE] 执行重试");
                        connection2.connect();
                    } else {
                        BleManager.log("[BLE] 由于正在清理,跳过重试");
                    }
                }
                return;
            case 1:
                BleManager connection3 = this.connection;
                BleManager.log("[Write] Operation timeout");
                // A pending writer is told false before write state is reset. With no callback,
                // only the reset runs.
                WriteResultConsumer consumer = connection3.writeCallback;
                if (consumer != null) {
                    consumer.accept(Boolean.FALSE);
                }
                connection3.resetWriteState();
                return;
            case 2:
                BleManager connection4 = this.connection;
                BleManager.log("[ServiceDiscovery] Discovery timeout reached");
                BleManager.log("[ServiceDiscovery] Handling discovery timeout");
                BluetoothGatt gatt = connection4.gatt;
                // Without a GATT handle, discovery cannot be retried, so the whole connection is
                // rebuilt instead.
                if (gatt != null) {
                    connection4.retryDiscovery(gatt);
                    return;
                } else {
                    BleManager.log("[ServiceDiscovery] No GATT instance available - Retrying connection");
                    connection4.reconnect();
                    return;
                }
            case 3:
                BleManager connection5 = this.connection;
                BleManager.log("[Connect] Connection timeout reached");
                BleManager.log("[Connect] Handling connection timeout");
                connection5.closeGatt();
                connection5.cleanup(true);
                return;
            default:
                BleManager connection6 = this.connection;
                BluetoothGatt gatt2 = connection6.gatt;
                if (gatt2 != null) {
                    // Restarted discovery begins with retryCount at zero.
                    connection6.retryCount = 0;
                    connection6.startServiceDiscovery(gatt2);
                    return;
                } else {
                    BleManager.log("[Connection] No available GATT instance");
                    connection6.reconnect();
                    return;
                }
        }
    }
}
