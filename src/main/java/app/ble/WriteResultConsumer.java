/*
 * Forwards a Boolean write outcome to a ChannelResult as a success value. Both kind branches send
 * the same value.
 */
package app.ble;

import channel.ChannelResult;
import java.util.function.Consumer;

public final class WriteResultConsumer implements Consumer<Object> {
    public final int kind;
    public final ChannelResult result;

    public WriteResultConsumer(ChannelResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void accept(Object obj) {
        // A non-Boolean argument throws ClassCastException here, and a null argument throws
        // NullPointerException.
        boolean success = ((Boolean) obj).booleanValue();
        switch (this.kind) {
            case 0:
                this.result.success(Boolean.valueOf(success));
                return;
            default:
                this.result.success(Boolean.valueOf(success));
                return;
        }
    }
}
