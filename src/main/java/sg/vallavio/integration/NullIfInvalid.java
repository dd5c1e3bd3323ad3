package sg.vallavio.integration;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

/**
 * Passes a valid item on and turns an invalid one into null.
 */
public class NullIfInvalid<T extends Validatable> implements Func1<T, T> {
    @Override
    public T call(T item) {
        return item != null && item.isValid() ? item : null;
    }
}
