package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per category tab. A category with a single item opens that item's detail page at once;
 * any other shows the list of its items.
 */
public class ContentCategoryPageAdapter extends FragmentStatePagerAdapter {
    private final String parentId;
    private final boolean centerContentInside;
    private final ContentTabFragmentFactory factory;
    private final List<TabContent> tabs = new ArrayList<>();

    public ContentCategoryPageAdapter(FragmentManager fm, String parentId, boolean centerContentInside,
                                      ContentTabFragmentFactory factory) {
        super(fm);
        this.parentId = parentId;
        this.centerContentInside = centerContentInside;
        this.factory = factory;
    }

    public void updateItems(List<TabContent> items) {
        tabs.clear();
        tabs.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The id of the item each page shows in detail, by page index; null for a list page.
     */
    public List<String> getItemIds() {
        List<String> ids = new ArrayList<>();
        for (TabContent tab : tabs) {
            ids.add(tab.getItemIds().size() == 1 ? tab.getItemIds().get(0) : null);
        }
        return ids;
    }

    @Override
    public Fragment getItem(int position) {
        TabContent tab = tabs.get(position);
        Bundle args = new Bundle();
        args.putString("selected_item_parent_id", parentId);
        Fragment fragment;
        if (tab.getItemIds().size() == 1) {
            fragment = factory.createDetailFragment();
            args.putString("selected_item", tab.getItemIds().get(0));
        } else {
            fragment = factory.createFragment();
            args.putStringArrayList("category_item_ids", tab.getItemIds());
            args.putBoolean("center_content_inside", centerContentInside);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
