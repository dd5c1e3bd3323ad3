package sg.vallavio.utils;

public class Failure<T> extends Result<T> {
    @Override
    public boolean isSuccessful() {
        return false;
    }

    @Override
    public T get() {
        throw new IllegalStateException("a Failure holds no value");
    }
}
