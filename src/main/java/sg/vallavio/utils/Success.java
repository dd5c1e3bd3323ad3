package sg.vallavio.utils;

public class Success<T> extends Result<T> {
    private final T value;

    public Success(T value) {
        this.value = value;
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }
}
