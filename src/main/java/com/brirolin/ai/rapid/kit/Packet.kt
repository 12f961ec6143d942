/*
 * Holds the fields of one media packet and builds a matching native packet from them the first
 * time nativePacket is read. The fields must be set before that read, because later changes are
 * not copied to a native packet that already exists.
 */
package com.brirolin.ai.rapid.kit

class Packet {
    companion object {
        const val CODEC_UNKNOWN = 0x0000
        const val CODEC_AVC = 0x004E
        const val CODEC_MJPEG = 0x004F
        const val CODEC_HEVC = 0x0050
        const val CODEC_G711A = 0x008A
        const val CODEC_END = 0x0100
        const val CODEC_SPEED = 0x0102
        const val CODEC_SPECIAL = 0x0200

        /**
         * Only the buffer is set; all other fields keep their defaults until assigned.
         */
        fun fromByteArray(data: ByteArray) = Packet().apply {
            buffer = data
        }
    }

    var buffer: ByteArray? = null
    var codecId: Int = 0
    var subType: Int = 0
    var frameType: Int = 0
    var sequenceNumber: Int = 0
    var timestamp: Long = 0L
    var utcTimestamp: Long = 0
    var isFinalPacket: Boolean = false
    var isSpeedPacket: Boolean = false
    var speed: Byte = 0

    // The native packet is created on first access and reused afterwards
    var nativePacket: Long = 0
        get() {
            // Zero means the native packet has not been created yet. If native creation returns
            // zero, the next read tries again. The two flags are passed as 1 or 0.
            if (field == 0L) {
                field = nativeCreatePacket(
                    buffer,
                    codecId,
                    subType,
                    frameType,
                    sequenceNumber,
                    timestamp,
                    utcTimestamp,
                    if (isFinalPacket) 1 else 0,
                    if (isSpeedPacket) 1 else 0,
                    speed
                )
            }

            return field
        }
        private set

    private external fun nativeCreatePacket(
        buffer: ByteArray?,
        codecId: Int,
        subType: Int,
        frameType: Int,
        sequenceNumber: Int,
        timestamp: Long,
        utcTimestamp: Long,
        finalPacket: Int,
        speedPacket: Int,
        speed: Byte,
    ): Long
}
