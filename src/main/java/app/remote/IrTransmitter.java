/*
 * Abstract IR output; create always returns a ConsumerIrTransmitter wrapping the platform
 * ConsumerIrManager, so callers check hasIrEmitter before getCarrierFrequencies or transmit.
 */
package app.remote;

import android.content.Context;
import android.hardware.ConsumerIrManager;

public abstract class IrTransmitter {
    public static IrTransmitter create(Context context) {
        return new ConsumerIrTransmitter(context);
    }

    public abstract ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies();

    public abstract boolean hasIrEmitter();

    public abstract void transmit(int carrierFrequency, int[] pattern);
}
