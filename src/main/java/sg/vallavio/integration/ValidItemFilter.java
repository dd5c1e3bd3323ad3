package sg.vallavio.integration;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

/**
 * Observable filter that lets only valid items through.
 */
public class ValidItemFilter<T extends Validatable> implements Func1<T, Boolean> {
    @Override
    public Boolean call(T item) {
        return item.isValid();
    }
}
