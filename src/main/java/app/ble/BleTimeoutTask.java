/*
 * Runs one delayed action against a shared BleManager, chosen by the kind fixed at construction.
 * Each run reads the manager's live fields (lock, cleaning, gatt, writeCallback) at that moment
 * and calls back into the manager. A retry takes the manager's lock before acting. The discovery
 * and default branches fall back to reconnect when no GATT instance exists.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

public final class BleTimeoutTask implements Runnable {
    public final int kind;
    public final BleManager manager;

    public BleTimeoutTask(BleManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    // kind selects the delayed action: 0 retry, 1 write timeout, 2 discovery timeout,
    // 3 connection timeout, otherwise restart service discovery
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The cleaning check and the connect call both happen under manager.lock, so other
                // code holding the same lock cannot change cleaning between them.
                synchronized (this.manager.lock) {
                    if (!this.manager.cleaning) {
                        BleManager.log("[BLE] 执行重试");
                        this.manager.connect();
                    } else {
                        BleManager.log("[BLE] 由于正在清理,跳过重试");
                    }
                }
                return;
            case 1:
                BleManager.log("[Write] Operation timeout");
                // The field is read once into a local, so the null check and the accept call use
                // the same consumer.
                WriteResultConsumer consumer = this.manager.writeCallback;
                if (consumer != null) {
                    // The pending caller receives false before resetWriteState runs.
                    consumer.accept(Boolean.FALSE);
                }
                this.manager.resetWriteState();
                return;
            case 2:
                BleManager.log("[ServiceDiscovery] Discovery timeout reached");
                BleManager.log("[ServiceDiscovery] Handling discovery timeout");
                // A single read of gatt decides between retrying discovery on that instance and
                // reconnecting.
                BluetoothGatt gatt = this.manager.gatt;
                if (gatt != null) {
                    this.manager.retryDiscovery(gatt);
                    return;
                } else {
                    BleManager.log("[ServiceDiscovery] No GATT instance available - Retrying connection");
                    this.manager.reconnect();
                    return;
                }
            case 3:
                BleManager.log("[Connect] Connection timeout reached");
                BleManager.log("[Connect] Handling connection timeout");
                // The GATT is closed before cleanup(true) runs.
                this.manager.closeGatt();
                this.manager.cleanup(true);
                return;
            default:
                BluetoothGatt gatt2 = this.manager.gatt;
                if (gatt2 != null) {
                    // retryCount is zeroed before discovery restarts, so the new discovery begins
                    // counting retries from zero.
                    this.manager.retryCount = 0;
                    this.manager.startServiceDiscovery(gatt2);
                    return;
                } else {
                    BleManager.log("[Connection] No available GATT instance");
                    this.manager.reconnect();
                    return;
                }
        }
    }
}
