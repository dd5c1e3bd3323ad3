package sg.vallavio;

/**
 * Immutable pair compared by value, so it works with distinctUntilChanged and as a map key.
 */
public class Tuple2<A, B> {
    private final A a;
    private final B b;

    public Tuple2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tuple2)) return false;
        Tuple2<?, ?> other = (Tuple2<?, ?>) o;
        return (a == null ? other.a == null : a.equals(other.a))
                && (b == null ? other.b == null : b.equals(other.b));
    }

    @Override
    public int hashCode() {
        return 31 * (a != null ? a.hashCode() : 0) + (b != null ? b.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
