/*
 * Shows one invoice in detail and lets the user email it or open the payment screen for it.
 * onCreate builds an InvoiceDetailViewModel from the intent extras, and each onResume attaches
 * this activity, which starts a fetch. The view model then calls back into showRefreshing,
 * showInvoice, showError or showToast, and onPause detaches the activity so late results are
 * dropped. The email row opens a text dialog whose answer reaches onReturnText and is passed to
 * the view model's sendEmail. Every showInvoice call rebuilds the list header and footer, status,
 * dates, tax rows and notes from the latest DetailInvoice.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.InvoiceDetailItemAdapter;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.payments.ui.ConfirmPaymentActivity;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Acts as the passive view for InvoiceDetailLifecycle and receives the email address typed into
 * the text input dialog.
 */
public class DetailInvoiceActivity extends GenericActivity implements
        InvoiceDetailLifecycle.View,
        TextInputDialogFragment.TextInputDialogInterface {

    // region statics
    public static final String EXTRA_INVOICE = "extra:invoice";
    /**
     * Holds the invoice id as an int; when it is absent, the view model reads Integer.MIN_VALUE
     * instead.
     */
    public static final String EXTRA_INVOICE_ID = "extra:invoice_id";
    /**
     * Holds the enum ordinal rather than its name, so reordering InvoiceType constants changes
     * which type a stored number maps to.
     */
    public static final String EXTRA_INVOICE_TYPE = "extra:invoice_type";
    // endregion

    // region lifecycle
    private InvoiceDetailLifecycle.ViewModel viewModel;
    // endregion

    // region view
    private ListView itemsListView;
    private View itemsListFooterView;
    private View itemsListHeaderView;
    private TextView dueDateTextView;
    private TextView invoiceNumTextView;
    private TextView titleTextView;
    private TextView statusTextView;
    private FloatingActionButton payFloatingActionButton;
    /**
     * Passed as the request code to startActivityForResult when the payment screen is opened.
     */
    private int CONFIRM_PAYMENT_RESULT_CODE = 2;
    // endregion

    // region lifecycle
    public static Intent getStartingIntent(Context context, Invoice invoice) {
        // Invoices with an orgId belong to an organization, all others are member invoices.
        APIUserService.InvoiceType type = invoice.orgId > 0 ?
                APIUserService.InvoiceType.Organization :
                APIUserService.InvoiceType.Member;
        // invoiceId is a String here, so Integer.parseInt throws NumberFormatException unless it
        // is a plain decimal integer. For example, orgId 0 with invoiceId "57" gives id 57 and the
        // Member type.
        return getStartingIntent(context, Integer.parseInt(invoice.invoiceId), type);
    }

    public static Intent getStartingIntent(Context context, int invoiceId, APIUserService.InvoiceType type) {
        Intent intent = new Intent(context, DetailInvoiceActivity.class);
        intent.putExtra(EXTRA_INVOICE_ID, invoiceId);
        // type must be non-null, since ordinal() is called on it.
        intent.putExtra(EXTRA_INVOICE_TYPE, type.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        // A new view model is built on every creation, and its id and type come from the intent
        // each time.
        viewModel = new InvoiceDetailViewModel(PrilatiaApplication.instance(this));
        // Must run before onResume attaches the view, because attaching checks the id and type set
        // here and starts the load.
        viewModel.initState(getIntent());

        setupDefaultToolbar(R.string.invoiceDetailTitle);
        // The button lookups need the content view set above, so these calls must follow
        // setContentView.
        setupFab();
        setupEmailButton();
        itemsListView = (ListView) findViewById(R.id.itemsListView);
        dueDateTextView = (TextView) findViewById(R.id.dueDateTextView);
        titleTextView = (TextView) findViewById(R.id.detailTitleTextView);
        statusTextView = (TextView) findViewById(R.id.statusTextView);
        invoiceNumTextView = (TextView) findViewById(R.id.invoiceNumberTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching calls loadInvoice, so the invoice is fetched again, and showInvoice runs
        // again, each time the screen returns to the foreground.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the view here makes the view model skip any API result that arrives while the
        // screen is paused.
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar home arrow the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When a user taps the floating pay button, the payment confirmation screen is opened
     * for the loaded invoice.
     */
    private void setupFab() {
        payFloatingActionButton = (FloatingActionButton) findViewById(R.id.payFloatingButton);
        payFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailInvoiceActivity.this, ConfirmPaymentActivity.class);
                // getInvoice is null until the first successful load, and the DetailInvoice object
                // is sent as-is as the payment screen's extra.
                intent.putExtra(EXTRA_INVOICE, viewModel.getInvoice());
                startActivityForResult(intent, CONFIRM_PAYMENT_RESULT_CODE);
            }
        });
    }

    // endregion

    // region button actions
    private void setupEmailButton() {
        RelativeLayout emailLayout = (RelativeLayout) findViewById(R.id.emailButtonLayout);
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any dialog still tagged "dialog" is removed in the same transaction, so only one
                // email dialog is shown at a time.
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                Fragment prev = getFragmentManager()
                        .findFragmentByTag("dialog");
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }
                // Putting the transaction on the back stack lets the back key dismiss the dialog.
                fragmentTransaction.addToBackStack(null);

                // The dialog's entered text comes back through onReturnText; the tag "dialog" is
                // the one looked up above.
                TextInputDialogFragment.newInstance(
                        "Email a print-ready invoice",
                        "Please enter the recipient's email address below",
                        "",
                        1,
                        1,
                        false,
                        false,
                        true)
                        .show(fragmentTransaction, "dialog");
            }
        });
    }
    // endregion

    // region TextInputDialogInterface
    @Override
    public void onReturnText(TextInputDialogFragment dialogFragment, int tag, String text) {
        // The dialog tag is ignored. The text is sent as the recipient address, and the
        // organization flag comes from the invoice type held in the view model.
        viewModel.sendEmail(text, viewModel.isOrganizationInvoice());
    }
    // endregion

    // region View
    @Override
    public void close() {
        finish();
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        if (refreshing) {
            showLoadingScreen();
        } else {
            hideLoadingScreen(false);
        }
    }

    /**
     * Runs after each successful fetch while a view is attached; it can run again on later resumes
     * with newer data.
     */
    @Override
    public void showInvoice(DetailInvoice invoice) {
        // showInvoice can run on every resume, so the previous header and footer are removed
        // before new ones are added; otherwise they would pile up. The header is only added when
        // items exist, so header and footer are each removed on their own.
        if (itemsListHeaderView != null) {
            itemsListView.removeHeaderView(itemsListHeaderView);
        }
        if (itemsListFooterView != null) {
            itemsListView.removeFooterView(itemsListFooterView);
        }

        // setup adapter
        InvoiceDetailItemAdapter adapter = new InvoiceDetailItemAdapter(DetailInvoiceActivity.this,
                invoice);

        // setup header
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null item list counts as empty, so no "Items" header is added.
        if (invoice.invoiceDetailItemArrayList != null &&
                invoice.invoiceDetailItemArrayList.size() > 0) {

            itemsListHeaderView = inflater.inflate(R.layout.list_section_dense_w_title,
                    itemsListView, false);

            TextView titleTextView = (TextView) itemsListHeaderView.findViewById(R.id.titleTextView);
            titleTextView.setText("Items");
            // INVISIBLE rather than GONE hides the top border but keeps the space it takes.
            itemsListHeaderView.findViewById(R.id.sectionTopBorder).setVisibility(View.INVISIBLE);

            // With the last argument false, the header is not selectable in the list.
            itemsListView.addHeaderView(itemsListHeaderView, null, false);
        }

        // setup footer
        itemsListFooterView = inflater.inflate(R.layout.invoice_footer_layout,
                itemsListView, false);

        TextView subTotalTextView = (TextView) itemsListFooterView.findViewById(R.id.subtotalTextView);
        subTotalTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.subtotal));

        TextView totalTextView = (TextView) itemsListFooterView.findViewById(R.id.totalTextView);
        totalTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.total));

        //Set Status
        if (invoice.status == Invoice.InvoiceStatus.PAID) {
            // For paid invoices the status gains a space and the paid date, for example the status
            // word followed by the formatted date. The whole string is uppercased again below, so
            // the date's letters also show in capitals.
            String statusText = invoice.getStatusString(this).toUpperCase() + " ";
            statusText += AppUtil.dateStringMMMD_YYYY(this, invoice.paidTimestamp, TimeZone.getDefault());

            statusTextView.setTextColor(ContextCompat.getColor(this,
                    R.color.invoice_paid));
            statusTextView.setText(statusText.toUpperCase());
        } else if (invoice.status == Invoice.InvoiceStatus.VOID) {
            statusTextView.setTextColor(ContextCompat.getColor(this,
                    R.color.invoice_void));
            statusTextView.setText(invoice.getStatusString(this).toUpperCase());
        } else {
            // Invoices that are neither paid nor void show the same status text; only the colour
            // differs, chosen by the overdue flag.
            if (invoice.overdue) {
                statusTextView.setTextColor(ContextCompat.getColor(this,
                        R.color.invoice_overdue));
                statusTextView.setText(invoice.getStatusString(this).toUpperCase());
            } else {
                statusTextView.setTextColor(ContextCompat.getColor(this,
                        R.color.invoice_due));
                statusTextView.setText(invoice.getStatusString(this).toUpperCase());
            }
        }

        // Set the invoice title
        titleTextView.setText(invoice.name);

        // The footer text area stays only when payment instructions or a tax number is non-empty.
        // Inside it, each missing one is hidden by itself; if both are missing, the whole area is
        // hidden.
        if ((invoice.paymentInstructions != null && !invoice.paymentInstructions.isEmpty()) ||
                (invoice.taxNumber != null && !invoice.taxNumber.isEmpty())) {

            TextView footerInstructionTextView = (TextView) itemsListFooterView.findViewById(R.id.footerInstructionTextView);

            if (invoice.paymentInstructions != null && !invoice.paymentInstructions.isEmpty()) {
                footerInstructionTextView.setText(invoice.paymentInstructions);
            } else {
                footerInstructionTextView.setVisibility(View.GONE);
            }

            TextView footerTaxNumberTextView = (TextView) itemsListFooterView.findViewById(R.id.footerTaxNumberTextView);

            if (invoice.taxNumber != null && !invoice.taxNumber.isEmpty()) {
                // The tax number is appended straight after the localized label with no separator
                // added here.
                footerTaxNumberTextView.setText(getString(R.string.InvoiceDetail_TaxNumber) + invoice.taxNumber);
            } else {
                footerTaxNumberTextView.setVisibility(View.GONE);
            }
        } else {
            itemsListFooterView.findViewById(R.id.footerTextAreaLayout).setVisibility(View.GONE);
        }
        // The header and footer are added before setAdapter, which older Android versions require
        // for ListView.
        itemsListView.addFooterView(itemsListFooterView, null, false);

        // set the adapter to the listview
        itemsListView.setAdapter(adapter);
        itemsListView.refreshDrawableState();

        // Set due date and invoice number
        dueDateTextView.setText(AppUtil.dateStringMMMD_YYYY(DetailInvoiceActivity.this,
                invoice.dueTimestamp, TimeZone.getDefault()));
        // Prefixes a hash sign, so an invoice number of 1042 shows as "#1042".
        invoiceNumTextView.setText(String.format(Locale.getDefault(), "#%s", invoice.invoiceNumber));

        // Show the pay FAB if the venue settings say they can pay by a payment method.
        if (invoice.status != Invoice.InvoiceStatus.PAID &&
                VenueSettings.with(this).hasAnyPaymentMethods()) {
            // Visibility is set again on every call, so the button's state follows the latest
            // invoice status and venue settings.
            payFloatingActionButton.setVisibility(View.VISIBLE);
        } else {
            payFloatingActionButton.setVisibility(View.INVISIBLE);
        }

        //Set date of invoice
        TextView invoiceDateTextView = (TextView)findViewById(R.id.invoiceDateTextView);
        // These three dates use the device's default time zone, so the same timestamp can show a
        // different day on devices set to other zones.
        invoiceDateTextView.setText(AppUtil.dateStringMMMD_YYYY(this,
                invoice.createdTimeStamp, TimeZone.getDefault()));

        // Tax rows and notes live outside the list, so they are built from the same invoice after
        // the list setup.
        buildTaxLayout(invoice);
        buildNotes(invoice);
    }

    /**
     * Adds one title row and one amount row per tax group entry. Earlier rows are cleared
     * first, so a second showInvoice does not repeat them.
     */
    public void buildTaxLayout(DetailInvoice detailInvoice){

        //Build layout
        LinearLayout taxTitleLayout = (LinearLayout)findViewById(R.id.taxTitleLayout);
        // Titles and amounts go into two parallel layouts, so the nth title lines up with the nth
        // amount.
        LinearLayout taxNumberLayout = (LinearLayout)findViewById(R.id.taxNumberLayout);

        // Clearing both layouts before adding rows keeps repeated calls from stacking duplicate
        // rows.
        taxTitleLayout.removeAllViews();
        taxNumberLayout.removeAllViews();

        // taxGroup must be non-null. Rows follow the map's own iteration order.
        Iterator it = detailInvoice.taxGroup.entrySet().iterator();

        while(it.hasNext()){
            Map.Entry tax = (Map.Entry) it.next();
            TextView taxTitle = (TextView)LayoutInflater.from(this).inflate(R.layout.invoice_tax_title, taxTitleLayout, false);
            // The map key is formatted into the localized invoiceTaxPercentage pattern.
            taxTitle.setText(String.format(getString(R.string.invoiceTaxPercentage),tax.getKey()));

            TextView taxNumber = (TextView)LayoutInflater.from(this).inflate(R.layout.invoice_tax_number_title, taxNumberLayout, false);
            // Each value must be a Double or the cast fails; it is narrowed to float, so 12.5 is
            // passed as 12.5f.
            taxNumber.setText(AppUtil.formatCurrency(detailInvoice.currencySymbol, ((Double)tax.getValue()).floatValue()));

            taxTitleLayout.addView(taxTitle);
            taxNumberLayout.addView(taxNumber);
        }

    }

    /**
     * Shows the notes section only when notes are present; otherwise the section is left as it is.
     */
    public void buildNotes(DetailInvoice detailInvoice){

        if(AppUtil.isNull(detailInvoice.notes))
            return;

        LinearLayout notesAreaLayout = (LinearLayout)findViewById(R.id.invoiceNotesAreaLayout);
        // The section is made visible here and is not hidden again by this method.
        notesAreaLayout.setVisibility(View.VISIBLE);

        LinearLayout notesTitleLayout = (LinearLayout)findViewById(R.id.invoiceNotesLayout);
        TextView notesTitle = (TextView)notesTitleLayout.findViewById(R.id.titleTextView);
        notesTitle.setText("Notes");
        TextView notesSubTitle = (TextView)notesTitleLayout.findViewById(R.id.subtitleTextView);
        notesSubTitle.setText(detailInvoice.notes);
    }

    @Override
    public void showToast(String message) {
        // A long toast is used, for example for the email success message.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The sendingEmail flag decides whether the dialog's OK button closes the screen. A failed
     * load closes it; a failed email leaves the invoice on screen.
     */
    @Override
    public void showError(int serverErrorCodeShowInParentheses, String errorMessageTitle, final String errorMessageSubtitle, final boolean sendingEmail) {
        ApiErrorDialogButton firstButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                if (!sendingEmail) {
                    close();
                }
            }
        });

        // For email failures no extra detail text is shown. Load failures add the no-retry detail
        // string in the same slot.
        if (sendingEmail)
        {
            // Building the ApiErrorDialogUtil is the whole call; the instance is not kept.
            new ApiErrorDialogUtil(this, serverErrorCodeShowInParentheses, errorMessageTitle, errorMessageSubtitle, null, firstButton, null, null);
        } else
        {
            new ApiErrorDialogUtil(this, serverErrorCodeShowInParentheses, errorMessageTitle, errorMessageSubtitle, getString(R.string.invoiceErrorDetailNoRetry), firstButton, null, null);
        }
    }
    // endregion
}
