package prilatia.net.optixapp.activities.invoicing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.InvoiceListingTabPagerAdapter;
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity;

/**
 * The user's invoices in two tabs, unpaid and paid, each an InvoiceListFragment that loads the
 * member's and the member's organizations' invoices. A tap on an invoice opens its detail.
 */
public class InvoiceListActivity extends SimpleActiveBookingActivity {

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, InvoiceListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_list);

        setupDefaultToolbar(R.string.drawer_item_invoices);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.invoicePager);
        viewPager.setAdapter(new InvoiceListingTabPagerAdapter(getSupportFragmentManager()));
        // The tabs take their titles from the adapter, so it is set on the pager first.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
