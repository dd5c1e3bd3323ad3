package sg.vallavio.integration;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

import sg.vallavio.config.Validatable;

/**
 * Keeps the valid items of a list. A null list (no answer) stays null.
 */
public class ValidItemsFilter<T extends Validatable> implements Func1<List<T>, List<T>> {
    @Override
    public List<T> call(List<T> items) {
        if (items == null) {
            return null;
        }
        List<T> valid = new ArrayList<>();
        for (T item : items) {
            if (item != null && item.isValid()) {
                valid.add(item);
            }
        }
        return valid;
    }
}
