/*
 * Single-slot activity that builds one page from its launch extras and places it in R.id.fragment.
 * It also routes up, back and action bundles to that page through the ZomatoFragment hooks, and
 * ends the flow with result intents the caller reads ("killParent", "wasOrderPlaced" or the
 * address bundle). A local broadcast receiver listens for tab notifications only while the
 * activity is in the foreground. showTab swaps the payment pages for the tracking page and sets
 * the result early, so the caller learns the order went through however the activity is finally
 * closed.
 */
package com.library.zomato.ordering.order;

import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.payments.NetBankingFragment;
import com.library.zomato.ordering.payments.WalletRechargeFragment;
import com.library.zomato.ordering.payments.WalletSelectionFragment;

/**
 * Hosts one of the library's pages, chosen by a boolean extra named after it
 * ("AddAddressFragment", "DominosUserAddressFragment", "NetBankingFragment",
 * "WalletSelectionFragment", "AddressSelectionFragment", "PickupDetailsFragment",
 * "TabDetailsFragment", "AgeVerificationFragment", "WalletRechargeFragment",
 * "ExternalWalletRechargeFragment"); the other extras are
 * the page's arguments. Pages replace each other in R.id.fragment.
 */
public class ZFragmentContainerActivity extends ActionBarActivity {

    /**
     * Registered in onResume and unregistered in onPause, so it hears broadcasts only while this
     * activity is visible.
     */
    private final TabNotificationReceiver tabNotificationReceiver = new TabNotificationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any page is built further down in this method.
        OrderSDK.init(this);
        setContentView(R.layout.fragment_container_layout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // This runs only on a fresh start. After recreation the fragment manager restores the page
        // that was shown, and replacing it here would throw that state away.
        if (savedInstanceState == null) {
            // The page receives a copy of every launch extra, including the boolean that chose it.
            // With no extras at all the bundle is empty, no page matches and the activity
            // finishes.
            Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            Fragment fragment = null;
            String tag = null;
            // The first true flag wins. If both "AddAddressFragment" and "NetBankingFragment" are
            // true, an AddUserAddressFragment is shown.
            if (extras.getBoolean("AddAddressFragment", false)) {
                fragment = new AddUserAddressFragment();
            } else if (extras.getBoolean("DominosUserAddressFragment", false)) {
                fragment = new DominosAddUserAddressFragment();
            } else if (extras.getBoolean("NetBankingFragment", false)) {
                fragment = new NetBankingFragment();
            } else if (extras.getBoolean("WalletSelectionFragment", false)) {
                fragment = new WalletSelectionFragment();
            } else if (extras.getBoolean("AddressSelectionFragment", false)) {
                fragment = new AddressSelectionFragment();
            } else if (extras.getBoolean("PickupDetailsFragment", false)) {
                fragment = new PickupDetailsFragment();
            } else if (extras.getBoolean("TabDetailsFragment", false)) {
                fragment = new TabDetailsFragment();
                // This is the same tag that showTab uses, so the tracking page can be found by
                // "TabDetails" whichever path created it.
                tag = "TabDetails";
            } else if (extras.getBoolean("AgeVerificationFragment", false)) {
                fragment = new AgeVerificationFragment();
            } else if (extras.getBoolean("WalletRechargeFragment", false)) {
                fragment = new WalletRechargeFragment();
            } else if (extras.getBoolean("ExternalWalletRechargeFragment", false)) {
                fragment = new ExternalWalletRechargeFragment();
            }
            // No known page was asked for, so there is nothing to host and the activity closes at
            // once.
            if (fragment == null) {
                finish();
                return;
            }
            fragment.setArguments(extras);
            // The first page is not added to the back stack, so a back press from it leaves the
            // activity.
            getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, tag).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The filter's action comes from OrderSDK, so it matches whatever the SDK broadcasts for
        // order tabs.
        LocalBroadcastManager.getInstance(this).registerReceiver(tabNotificationReceiver,
                new IntentFilter(OrderSDK.getOrderTabBroadcastIntentFilter()));
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration that follows
        // super.onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabNotificationReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
            // A page that handles the up arrow itself (through its own menu handling) is left to it.
            if (fragment != null && fragment.onOptionsItemSelected(item)) {
                return true;
            }
            // Otherwise the up arrow acts exactly like back, including the page's own back
            // handling in onBackPressed.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        // The shown page gets the first say, and a true return ends the back press there.
        if (fragment instanceof ZomatoFragment && ((ZomatoFragment) fragment).onBackPressed()) {
            return;
        }
        // Pages pushed on top of the first one are popped one at a time, and only once none are
        // left does the activity itself close.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hands an action bundle (e.g. "action" = "REFRESH_WALLETS") to the page below the current one
     * (the payment page under a top-up page), or to the current page when it is the only one.
     */
    public boolean handleAction(Bundle bundle) {
        // popBackStackImmediate runs synchronously, so findFragmentById already sees the page
        // below. With an empty stack the current page gets the bundle. The method returns false
        // when that page is not a ZomatoFragment or ignores the bundle.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
        return fragment instanceof ZomatoFragment && ((ZomatoFragment) fragment).onNewArguments(bundle);
    }

    /** Ends the flow: the caller ends too ("killParent"), and learns whether an order was placed. */
    public void finishWithOrderPlaced(boolean orderPlaced) {
        // setResult must come before finish for the caller to receive these extras.
        Intent intent = new Intent();
        intent.putExtra("killParent", true);
        intent.putExtra("wasOrderPlaced", orderPlaced);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Leaves the order tracking page of a placed order, ending the ordering flow. */
    public void finishWithKillParent() {
        // Gives the same result as a placed order: killParent and wasOrderPlaced are both true.
        finishWithOrderPlaced(true);
    }

    /** Ends with the chosen address (the bundle of the address page). */
    public void finishWithAddressSelected(Bundle bundle) {
        Intent intent = new Intent();
        // Every entry of the page's bundle becomes an extra of the result intent that the caller
        // reads.
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Shows the tracking page of a just placed order in place of the payment pages. */
    public void showTab(ZTab tab, boolean appShouldDismiss, int timeToDismiss) {
        Bundle args = new Bundle();
        // The tab is passed both whole and by its id.
        args.putSerializable("tab", tab);
        args.putString("tabId", tab.getId());
        args.putBoolean("fromOrderingFlow", true);
        args.putBoolean("app_should_dismiss", appShouldDismiss);
        args.putInt("time_to_dismiss", timeToDismiss);
        TabDetailsFragment fragment = new TabDetailsFragment();
        fragment.setArguments(args);
        // not immediate: this runs inside the order callbacks, and the payment pages unregister
        // their callbacks when they go
        getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The tag "TabDetails" matches the one onCreate gives this page.
        getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "TabDetails").commit();
        // The result is set without finishing. The activity stays on the tracking page, and
        // whenever it later closes by back, up or finish, the caller still receives killParent and
        // wasOrderPlaced as true.
        Intent result = new Intent();
        result.putExtra("killParent", true);
        result.putExtra("wasOrderPlaced", true);
        setResult(RESULT_OK, result);
    }
}
