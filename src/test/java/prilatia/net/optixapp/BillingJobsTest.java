/*
 * Runs the member's billing jobs through the app's own screens. openFromMenu signs in, switches to
 * menu tab 3, lays out the navList at a fixed size and clicks the row with the wanted title. Local
 * helpers find the shown ListView by id, read a row's texts straight from its adapter and tap rows
 * with performItemClick. The server keeps its invoices, cards and plans across tests, and
 * NAME_ASCENDING fixes their order. For example, declinedChargeLeavesTheInvoiceUnpaid runs before
 * invoicesAreListedShownEmailedAndPaid, which pays the same invoice.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.job.JobScheduler;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.fragments.EditBottomSheetFragment;
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity;
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity;
import standin.server.StandInServer;

/**
 * Invoices, payment methods and plans, run as a signed-in member runs them from the start against
 * the stand-in server. The server state lives for the whole class, so the tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingJobsTest {

    @After
    public void endProcess() {
        // Charges go back to DECLINE_ALL after every test, so a payment succeeds only in a test
        // that calls chargesBy itself.
        AppDriver.server().chargesBy(StandInServer.DECLINE_ALL);
        AppDriver.endProcess();
    }

    /** Signs Jamie in (a member and admin of team Bluefin Studio), starts the app and opens the menu item. */
    private static Activity openFromMenu(int title) {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        HomeActivity home = AppDriver.find(HomeActivity.class);
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        RecyclerView menu = home.findViewById(R.id.navList);
        // Measuring and laying out the RecyclerView at 1080 by 20000 px lets it bind every menu
        // row as a child, so getChildAt reaches rows that would sit below the screen.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 20000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Clicks each row whose texts include the title; if no row matches, nothing is
            // clicked.
            if (texts(menu.getChildAt(i)).contains(home.getString(title))) menu.getChildAt(i).performClick();
        }
        return AppDriver.settle(home);
    }

    /**
     * Collects, depth first, the text of every TextView in v and below it; String.valueOf turns a
     * null text into "null" rather than throwing.
     */
    private static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        if (v instanceof TextView) t.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return t;
    }

    /** The texts of a list's row, as its adapter draws it. */
    private static List<String> row(ListView list, int position) {
        // getView with no convert view builds a fresh row from the adapter, so rows that were
        // never drawn can be read as well.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The shown list with this id (a pager keeps its other pages' lists too). */
    private static ListView list(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    /**
     * Depth-first search for the first view with this id that is also shown, which skips the lists
     * on a pager's hidden pages. Returns null if none is shown; a shown match that is not a
     * ListView throws ClassCastException.
     */
    private static ListView shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = shown(((ViewGroup) v).getChildAt(i), id);
            if (l != null) return l;
        }
        return null;
    }

    /** Taps a row and returns the screen that follows. */
    private static Activity tap(Activity a, ListView list, int position) {
        // The row view passed in is built fresh from the adapter, so the item listener fires even
        // for a row the list never laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return AppDriver.settle(a);
    }

    /** Opens the team's unpaid invoice from the unpaid tab of the invoice list and pays it with the team card. */
    private static Activity payTeamInvoice() {
        Activity invoices = openFromMenu(R.string.drawer_item_invoices);
        ListView list = list(invoices, R.id.invoiceListView);
        // Row 1 of the shown, unpaid tab must be the team invoice before it is opened.
        assertTrue(row(list, 1).toString(), row(list, 1).contains("Invoice #HW-2026-0140"));
        Activity detail = tap(invoices, list, 1);
        detail.findViewById(R.id.payFloatingButton).performClick();
        Activity confirm = AppDriver.settle(detail);
        // The payment options list must show the card ending 5454 at row 1 before payment is
        // confirmed.
        assertTrue(AppDriver.texts(confirm).toString(), row(list(confirm, R.id.paymentOptionsListView), 1).contains("5454"));
        confirm.findViewById(R.id.confirmPaymentButton).performClick();
        AppDriver.settle(confirm);
        // The invoice as the server now has it.
        return tap(invoices, list, 1);
    }

    /** True when the invoice detail shows this status (a paid one with its date). */
    private static boolean shows(Activity detail, int status) {
        // Compares each text with the upper-cased status string, by prefix only, so a status
        // followed by more text still counts.
        for (String text : AppDriver.texts(detail)) if (text.startsWith(detail.getString(status).toUpperCase())) return true;
        return false;
    }

    @Test
    public void declinedChargeLeavesTheInvoiceUnpaid() {
        // Makes no chargesBy call, so it depends on charges being declined, the state endProcess
        // leaves them in.
        Activity detail = payTeamInvoice();
        // A declined charge must raise the failure toast, and the reopened detail must still read
        // due.
        assertEquals(detail.getString(R.string.ConfirmPayment_payment_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.texts(detail).toString(), shows(detail, R.string.invoice_statusDue));
    }

    @Test
    public void invoicesAreListedShownEmailedAndPaid() {
        // Every charge succeeds in this test; the lambda receives the invoice and the card and
        // answers true.
        AppDriver.server().chargesBy((invoice, card) -> true);
        Activity invoices = openFromMenu(R.string.drawer_item_invoices);
        android.support.v4.view.ViewPager tabs = invoices.findViewById(R.id.invoicePager);
        // The paid tab's list is hidden, so list() would pass over it; it is taken instead from
        // the pager adapter's fragment at position 1.
        ListView paid = ((prilatia.net.optixapp.adapters.InvoiceListingTabPagerAdapter) tabs.getAdapter()).getFragmentAtPosition(1)
                .getView().findViewById(R.id.invoiceListView);   // Jamie's own paid invoice
        assertTrue(row(paid, 0) + "" + row(paid, 1), row(paid, 1).contains("Invoice #HW-2026-0112"));
        Activity detail = tap(invoices, list(invoices, R.id.invoiceListView), 1);
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.toString(), shown.contains("#HW-2026-0140") && shown.contains("Bluefin Studio"));

        detail.findViewById(R.id.emailButtonLayout).performClick();
        AppDriver.settle(detail);
        // The email dialog is taken as the latest dialog shown, filled in and confirmed; the toast
        // then reports that the email was sent.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText("books@bluefin.example");
        dialog.findViewById(R.id.dialogOKButton).performClick();
        AppDriver.settle(detail);
        assertEquals("Email successfully sent", ShadowToast.getTextOfLatestToast());

        // In name order this test follows the declined one, which left the invoice due, so this
        // payment is the one that must mark it paid.
        detail = payTeamInvoice();
        assertTrue(AppDriver.texts(detail).toString(), shows(detail, R.string.invoice_statusPaid));
    }

    @Test
    public void invoiceShownAgainAfterLeavingListsEachTaxOnce() {
        Activity invoices = openFromMenu(R.string.drawer_item_invoices);
        Activity detail = tap(invoices, list(invoices, R.id.invoiceListView), 1);
        Instrumentation system = new Instrumentation();
        // Instrumentation calls onPause and then onResume on the same activity, so the invoice
        // loads a second time into views that are already filled.
        system.callActivityOnPause(detail);    // the member leaves the app and comes back
        system.callActivityOnResume(detail);   // the invoice loads again
        AppDriver.settle(detail);
        LinearLayout taxes = detail.findViewById(R.id.taxTitleLayout);
        // Exactly one tax row is expected after the second load, so a reload that adds its tax
        // rows to the old ones fails here.
        assertEquals(texts(taxes).toString(), 1, taxes.getChildCount());
    }

    /** The bottom sheet of a card row in the personal payment methods, and its option at this position. */
    private static Activity cardOption(Activity methods, int row, int option) {
        // Tapping a card row opens an EditBottomSheetFragment. Its options list is found among the
        // support fragments, and the option at this position is tapped. If no such sheet is open,
        // the method throws AssertionError.
        methods = tap(methods, list(methods, R.id.paymentsListView), row);
        for (Fragment f : ((AppCompatActivity) methods).getSupportFragmentManager().getFragments()) {
            if (f instanceof EditBottomSheetFragment) {
                ListView options = f.getView().findViewById(R.id.listView);
                return tap(methods, options, option);
            }
        }
        throw new AssertionError("no card sheet");
    }

    @Test
    public void paymentMethodsSetDefaultRemoveAndAutopay() {
        Activity main = openFromMenu(R.string.drawer_item_payment_methods);
        ListView sections = list(main, R.id.mainPaymentMethodsListView);
        assertTrue(row(sections, 1).toString(), row(sections, 1).contains("Visa ending 4242"));
        assertTrue(row(sections, 3).toString(), row(sections, 3).contains("MasterCard ending 5454"));

        Activity methods = tap(main, sections, 1);
        assertTrue(row(list(methods, R.id.paymentsListView), 2).contains("1881"));
        methods = cardOption(methods, 2, 0);       // 1881: set default
        methods = cardOption(methods, 1, 1);       // 4242, no longer the default: remove
        ((Switch) methods.findViewById(R.id.toggle_switch)).performClick();   // autopay off
        AppDriver.settle(methods);

        // The main payment methods screen is looked up again and its first card section reopened,
        // so the changes are read back as the screen loads them anew.
        main = AppDriver.find(MainPaymentMethodsActivity.class);
        methods = tap(main, list(main, R.id.mainPaymentMethodsListView), 1);
        assertTrue(methods instanceof PaymentMethodsActivity);
        ListView cards = list(methods, R.id.paymentsListView);
        assertTrue(row(cards, 1).toString(), row(cards, 1).contains("1881"));
        // 4242 was removed, so row 2 must no longer hold it.
        assertFalse(row(cards, 2).toString(), row(cards, 2).contains("4242"));
        assertFalse(((Switch) methods.findViewById(R.id.toggle_switch)).isChecked());
    }

    @Test
    public void paymentMethodsShownWhenAutoPaymentsAreRequiredQueueTheUnverifiedCardCheck() {
        AppDriver.server().venueSetting("membership.require_autopayments", 1);
        try {
            Activity main = openFromMenu(R.string.drawer_item_payment_methods);
            JobScheduler jobs = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Job 1051 must not be pending yet; it becomes pending only once the card list is
            // shown.
            assertNull(jobs.getPendingJob(1051));
            Activity methods = tap(main, list(main, R.id.mainPaymentMethodsListView), 1);
            List<String> card = row(list(methods, R.id.paymentsListView), 1);
            assertTrue(card.toString(), card.contains("Visa"));   // Jamie's default card
            assertNotNull("the unverified card check follows the list", jobs.getPendingJob(1051));
        } finally {
            // The setting is put back even if an assert fails, because the server keeps it for the
            // following tests and endProcess does not reset it.
            AppDriver.server().venueSetting("membership.require_autopayments", 0);
        }
    }

    @Test
    public void planDetailOffersNoDeclineOnTheMembersOwnActivePlan() {
        Activity plans = openFromMenu(R.string.drawer_item_plans);
        Activity detail = tap(plans, list(plans, R.id.plans_list_view), 1);   // Jamie's Resident plan
        assertTrue(AppDriver.texts(detail).toString(), AppDriver.texts(detail).contains("Resident"));
        // isShown is false if the button or any of its parents is not visible.
        assertFalse(detail.findViewById(R.id.decline_button).isShown());
    }

    @Test
    public void plansShowMemberAndTeamPlansAndATeamAdminAcceptsAnOffer() {
        Activity plans = openFromMenu(R.string.drawer_item_plans);
        ListView list = list(plans, R.id.plans_list_view);
        // Each row is compared as a whole text list. The third text is empty for an active plan
        // and "!" for a plan offered and still waiting.
        assertEquals("[Resident, €260.00/mo, ]", row(list, 1).toString());
        assertEquals("[Fixed desk, €300.00/mo, !]", row(list, 3).toString());   // offered to the team, waiting

        Activity detail = tap(plans, list, 3);
        List<String> shown = AppDriver.texts(detail);
        assertTrue(shown.toString(), shown.contains("Fixed desk") && shown.contains("Your own desk at Old Town with a locker."));
        detail.findViewById(R.id.accept_button).performClick();
        AppDriver.settle(detail);
        // Accepting the offer finishes the detail. The plans list is then opened again from the
        // menu, so the offer mark is checked against the server's new state.
        assertTrue(detail.isFinishing());

        plans = openFromMenu(R.string.drawer_item_plans);
        list = list(plans, R.id.plans_list_view);
        assertFalse(row(list, 3).toString(), row(list, 3).contains("!"));
    }
}
