package app.ble
