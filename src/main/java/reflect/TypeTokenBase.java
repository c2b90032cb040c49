package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Holds a generic type for JSON reading; a subclass captures its type argument. */
public class TypeTokenBase<T> {
    public final Type type;

    protected TypeTokenBase() {
        this.type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public TypeTokenBase(Type type) {
        this.type = type;
    }
}
