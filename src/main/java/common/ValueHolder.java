package common;

/** Hands one value back from a factory (PaymentModuleFactory.create). */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
