/*
 * Hosts a side-menu fragment inside a DrawerLayout and ties the toolbar's drawer toggle to the
 * current product configuration. onStart places the fragment and builds the toggle, and
 * onPostCreate syncs the toggle. Each onResume subscribes to the product stream, so the drawer is
 * unlocked only while the product has enabled content. The same PublishSubject is exposed both as
 * a plain Observable for readers and as a subject through HasPublishSubject, so other code can
 * push maps of enabled content to every current subscriber.
 */
package sg.vallavio.laylio;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;

import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.config.product.Product;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;

/**
 * Abstract Activity class which aggregates the functionality of ToolbarActivityWithSubscriptions
 * and a side menu
 *
 */
public abstract class ToolbarWithSideMenuFragmentActivity extends ToolbarActivityWithSubscriptions
        implements HasPublishSubject<Map<String, Set<String>>> {
    /**
     * A PublishSubject only delivers items emitted after a subscriber joins, so earlier maps are
     * not replayed to late subscribers.
     */
    private PublishSubject<Map<String, Set<String>>> enabledContentSubject = PublishSubject.create();

    private DrawerLayout navDrawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onStart() {
        super.onStart();

        // initSideMenu looks up the drawer layout, so it must run before the toggle below is built
        // from navDrawer.
        initSideMenu();

        drawerToggle = new ActionBarDrawerToggle(this, navDrawer, getToolbar(),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_closed);
        navDrawer.addDrawerListener(drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onStart, so drawerToggle is already set when syncState() is
        // called below.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    private void initSideMenu() {
        navDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        SideMenuFragment sideMenuFragment = new SideMenuFragment();

        // replace() tagged with the fragment's class name swaps out any side menu already in the
        // holder instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.side_menu_holder, sideMenuFragment, sideMenuFragment.getClass().getName())
                .commit();
    }

    private void initDrawerToggle() {
        // Runs on every resume, and the subscription is handed to the parent's addSubscriptions.
        // For each Product emitted, a non-empty enabled-content array shows the menu button,
        // enables the indicator and unlocks the drawer. An empty array hides the indicator, closes
        // the drawer and locks it closed so it cannot be swiped open.
        addSubscriptions(getProductObservable().subscribe(
                new CrashlyticsLoggingSubscriber<Product>() {
            @Override
            public void onNext(Product product) {
                if(product.getConfiguration().getEnabledContent().length > 0) {
                    useMenuButton();
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    navDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    navDrawer.closeDrawer(Gravity.LEFT);
                    navDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        }));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button opens the drawer, and every other item falls through to
                // the parent.
                navDrawer.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initDrawerToggle();
    }

    @Override
    public void onPause() {
        super.onPause();
        navDrawer.closeDrawer(Gravity.LEFT);
    }

    public Observable<Map<String, Set<String>>> getEnabledContentObservable() {
        return enabledContentSubject;
    }

    @Override
    public PublishSubject<Map<String, Set<String>>> getPublishSubject() {
        return enabledContentSubject;
    }
}
