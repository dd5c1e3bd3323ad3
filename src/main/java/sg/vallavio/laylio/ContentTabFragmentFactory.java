package sg.vallavio.laylio;

import android.support.v4.app.Fragment;

/**
 * Makes the page fragments of a categorised screen: a list for a category, a detail page for a
 * category that holds one item.
 */
public interface ContentTabFragmentFactory {
    ContentTabFragment createFragment();

    Fragment createDetailFragment();
}
