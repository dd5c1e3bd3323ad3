package sg.vallavio;

import rx.functions.Func1;

/**
 * Observable filter that lets through every value except null.
 */
public class NonNullFilter<T> implements Func1<T, Boolean> {
    @Override
    public Boolean call(T t) {
        return t != null;
    }
}
