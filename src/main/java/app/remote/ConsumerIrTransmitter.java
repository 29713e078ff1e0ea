package app.remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

/**
 * ConsumerIrManager exists only from API 19; this annotation only silences lint, so callers must
 * check the version.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ConsumerIrTransmitter extends IrTransmitter {
    /**
     * A phone without the IR service gets no manager: irManager stays null, hasIrEmitter answers
     * false, and the other methods throw NullPointerException.
     */
    public ConsumerIrTransmitter(Context context) {
        try {
            this.irManager = (ConsumerIrManager)
                    context.getSystemService(Context.CONSUMER_IR_SERVICE);
        } catch (Exception ignore) {
        }
    }

    @Override
    public ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return irManager.getCarrierFrequencies();
    }

    @Override
    public boolean hasIrEmitter() {
        return irManager != null && irManager.hasIrEmitter();
    }

    @Override
    public void transmit(int carrierFrequency, int[] pattern) {
        irManager.transmit(carrierFrequency, pattern);
    }

    private ConsumerIrManager irManager;
}
