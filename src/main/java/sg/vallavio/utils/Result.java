package sg.vallavio.utils;

/**
 * Outcome of a look-up: a Success holding the value or a Failure holding none.
 */
public abstract class Result<T> {
    public abstract boolean isSuccessful();

    /**
     * The value of a Success; a Failure throws IllegalStateException.
     */
    public abstract T get();
}
