package payment;

/**
 * The set-up a payment module can be built from (CardWebViewClient's third constructor); it carries
 * nothing of its own.
 */
public final class PaymentWebSetup {
}
