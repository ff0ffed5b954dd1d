/*
 * Shows invoices in two pager tabs: unpaid at position 0 and paid at position 1. Each tab is an
 * InvoiceListFragment whose filter mode is passed in an "invoice_type" argument. The pager calls
 * instantiateItem and destroyItem as pages are attached and removed, and those overrides keep a
 * position-to-fragment map. Callers read that map through getFragmentAtPosition, which throws for
 * a page not currently instantiated.
 */
package prilatia.net.optixapp.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import prilatia.net.optixapp.fragments.InvoiceListFragment;

public class InvoiceListingTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must match the cases in getItem and getPageTitle; any other position reaches their default
     * branch and throws.
     */
    public final static int TABS_COUNT = 2;

    public static final int TAB_UNPAID = 0;
    public static final int TAB_PAID = 1;

    /**
     * Holds only the fragments the pager currently has attached; instantiateItem fills it and
     * destroyItem clears it.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public InvoiceListingTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public InvoiceListFragment getItem(int position) {
        Bundle bundle = new Bundle();

        InvoiceListFragment invoiceListFragment;

        switch (position) {

            case TAB_PAID:
                // Both tabs use the same argument key and differ only in the enum value, which the
                // fragment reads from its arguments Bundle.
                bundle.putSerializable("invoice_type", InvoiceListFragment.InvoiceFilterMode.Paid);
                invoiceListFragment = InvoiceListFragment.newInstance();
                break;

            case TAB_UNPAID:
                bundle.putSerializable("invoice_type", InvoiceListFragment.InvoiceFilterMode.Unpaid);
                invoiceListFragment = InvoiceListFragment.newInstance();
                break;

            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager");
        }

        invoiceListFragment.setArguments(bundle);

        return invoiceListFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may return a fragment the FragmentManager already holds without
        // calling getItem, so the map records whatever the superclass returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public InvoiceListFragment getFragmentAtPosition(int position) {
        // A position that was never instantiated, or has since been destroyed, has no entry, and
        // this throws rather than returning null.
        if (registeredFragments.get(position) == null) {
            throw new IllegalArgumentException("Illegal position to get fragment from pager adapter");
        }

        return (InvoiceListFragment) registeredFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case TAB_UNPAID:
                return "Unpaid";

            case TAB_PAID:
                return  "Paid";

            default:
                throw new IllegalArgumentException("Unsupported number of items in view pager");
        }
    }

    @Override
    public int getCount() {
        return TABS_COUNT;
    }
}
