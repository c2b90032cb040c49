package payment;

import app.events.CardWebViewClient;
import common.ValueHolder;

/**
 * Makes the web payment module that a name asks for ("INICIS" from setupPayment, or the name a
 * page passes to setPaymentModule).
 */
public final class PaymentModuleFactory {
    public static ValueHolder create(String name) {
        // The INICIS card module is the only one in the app, so every name gets it.
        return new ValueHolder(new CardWebViewClient());
    }
}
