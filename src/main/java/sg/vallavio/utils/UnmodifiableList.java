package sg.vallavio.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Copies the source once, so later changes to the source are not seen. inner is public, so the
 * contents can still change through it.
 */
public class UnmodifiableList<T> implements Serializable, Iterable<T> {

    /**
     * Keep this fixed so that previously serialized instances still deserialize.
     */
    private static final long serialVersionUID = 4184030259993953576L;

    public ArrayList<T> inner;

    public UnmodifiableList(Iterable<T> source)
    {
        inner = new ArrayList<T>();
        for (T item : source)
        {
            inner.add(item);
        }
    }

    public int size() {
        return inner.size();
    }

    public int indexOf(T item)
    {
        return inner.indexOf(item);
    }

    public T get(int i)
    {
        return inner.get(i);
    }

    public Iterator<T> iterator() {
        return inner.iterator();
    }

    /**
     * Returns a new clone of the internal list, as a mutable ArrayList
     * Only use this if you need a mutable list for whatever reason
     * @return ArrayList<T> with the contents of the current class
     */
    public ArrayList<T> toMutable()
    {
        ArrayList<T> copy = new ArrayList<>();
        copy.addAll(inner);
        return copy;
    }

    public boolean isEmpty() {
        return inner.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equal only to the exact same class holding equal elements in the same order.
        if (o == null || getClass() != o.getClass()) return false;

        UnmodifiableList<?> that = (UnmodifiableList<?>) o;

        return inner != null ? inner.equals(that.inner) : that.inner == null;
    }

    @Override
    public int hashCode() {
        return inner != null ? inner.hashCode() : 0;
    }
}
