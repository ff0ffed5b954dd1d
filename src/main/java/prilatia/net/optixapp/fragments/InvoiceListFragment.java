/*
 * Lists the user's own invoices together with the invoices of each of their organizations,
 * filtered by InvoiceFilterMode and grouped under month headings. RetrieveInvoices clears old
 * results and starts two requests: member invoices and organizations. The organizations callback
 * then queues one invoice request per organization. responseKeysArray works as a counter of
 * outstanding requests, and each success removes one entry. When it reaches zero, RefreshListData
 * merges, sorts and binds the rows, then shows or hides the empty-state message. Either failure
 * callback cancels what is still pending and offers a retry dialog.
 */
package prilatia.net.optixapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.InvoicesAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.InvoiceService;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class InvoiceListFragment extends Fragment implements APIUserService.APIUserService_GetUserInvoices,
        APIUserService.APIUserService_GetUserOrganizations {

    /**
     * Argument key for the InvoiceFilterMode read in onCreate.
     */
    public static final String INVOICE_TYPE = "invoice_type";

    // Request codes
    public static final int INVOICE_DETAIL_CODE = 0xFBD;

    private User user;
    private APIUserService service;
    /**
     * Tags of requests still in flight. Its size, not the tags themselves, decides when every
     * response has arrived.
     */
    private ArrayList<String> responseKeysArray;
    /**
     * Null means no member results yet, or results already consumed by RefreshListData.
     */
    private ArrayList<Invoice> memberArrayList;
    private ArrayList<Invoice> organizationArrayList;
    /**
     * Unpaid applies only when the fragment has no arguments at all.
     */
    private InvoiceFilterMode mode = InvoiceFilterMode.Unpaid;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private FullsizeMessageFragment fullsizeMessage;

    public static InvoiceListFragment newInstance() {
        return new InvoiceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        responseKeysArray = new ArrayList<>();

        user = APIAuthService.getAuthenticatedUser(getContext());

        if (getArguments() != null) {
            // If arguments exist but lack this key, getSerializable gives null and mode becomes
            // null instead of Unpaid.
            mode = (InvoiceFilterMode)getArguments().getSerializable(INVOICE_TYPE);
        }

        InvoiceService.sync(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invoice_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.invoiceSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts the whole fetch, which cancels any requests still
                // pending.
                RetrieveInvoices();
            }
        });
        listView = (ListView) view.findViewById(R.id.invoiceListView);
        // The message fragment is declared in the layout as a child. It stays hidden until
        // RefreshListData finds no rows.
        fullsizeMessage = (FullsizeMessageFragment)this.getChildFragmentManager().findFragmentById(R.id.fullsize_message_fragment);
        fullsizeMessage.getView().setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Inform the ActiveBookingActivity what element to look at
        // for translation behaviors
        if (getActivity() instanceof ActiveBookingActivity) {
            ((ActiveBookingActivity)getActivity()).getBottomSheetDelegate().setSheetOffsetForScrollableElement(listView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // listView is set in onCreateView, so this skips the fetch when there is no view yet.
        if (listView != null) {
            RetrieveInvoices();
        }
    }

    public void RetrieveInvoices() {
        // The spinner keeps running until RefreshListData or a failure handler stops it.
        swipeRefreshLayout.setRefreshing(true);
        // Must run before service is replaced on the next line, so the previous fetch's tags are
        // cancelled on the service that issued them. On the first call, service is null but the
        // key list is empty, so the loop does not run.
        ClearInvoiceStorageArrays();
        service = new APIUserService(getContext());
        responseKeysArray.add(service.getUserInvoices(user.memberId, this, APIUserService.InvoiceType.Member, mode));
        // Two tags are now outstanding: the member invoices request and the organizations request.
        responseKeysArray.add(service.getUserOrganizations(true, this));
    }

    private void ClearInvoiceStorageArrays() {
        if (memberArrayList != null) {
            memberArrayList.clear();
            memberArrayList = null;
        }

        if (organizationArrayList != null) {
            organizationArrayList.clear();
            organizationArrayList = null;
        }

        if (responseKeysArray != null) {
            for (String key : responseKeysArray) {
                // Cancels every tag still listed and then empties the list, so stale responses
                // from an earlier fetch cannot be counted.
                service.cancelRequestTag(key);
            }
            responseKeysArray.clear();
        }
    }

    // Determine how we should display the invoices associated with the user
    //
    private void RefreshListData() {
        // The fragment may no longer be attached when the responses arrive
        if (getContext() == null) {
            return;
        }

        // Holds String month headings mixed with Invoice rows, in display order.
        final ArrayList<Object> adapterObjects = new ArrayList<>();

        // Combine all data into one set
        ArrayList<Invoice> invoiceData = new ArrayList<>();
        if (memberArrayList != null && memberArrayList.size() > 0) {
            invoiceData.addAll(memberArrayList);
        }

        if (organizationArrayList != null && organizationArrayList.size() > 0) {
            invoiceData.addAll(organizationArrayList);
        }

        // Start with a clean cache
        ClearInvoiceStorageArrays();

        // Put items in list
        if (invoiceData.size() > 0) {
            // Sort items by dueTimeStamp
            Collections.sort(invoiceData, new Comparator<Invoice>() {
                @Override
                public int compare(Invoice lhs, Invoice rhs) {
                    // Comparing rhs to lhs sorts by descending due time. For example, invoices due
                    // at 100 and 200 come out as 200 then 100.
                    return Integer.valueOf(rhs.dueTimestamp).compareTo(lhs.dueTimestamp);
                }
            });

            // -1 marks that no heading has been written yet.
            int currentId = -1;
            for (Invoice invoice : invoiceData) {
                // Invoices with a zero total get no row. They also cannot open a month heading on
                // their own.
                if (invoice.total != 0) {

                    Calendar calendar = AppUtil.getCalendarInstance(TimeZone.getDefault());
                    // dueTimestamp is in seconds. The 1000L makes the multiplication long, so it
                    // cannot overflow int.
                    calendar.setTimeInMillis(invoice.dueTimestamp * 1000L);

                    int year = calendar.get(Calendar.YEAR);
                    // Builds a year*100 + zero-based month key. For year Y, December gives
                    // Y*100+11 and the next January gives (Y+1)*100, so each month gets a distinct
                    // key.
                    int month = calendar.get(Calendar.MONTH) + (year * 100); // calculate current invoice id
                    // Because the list is sorted, each month's invoices are contiguous, and one
                    // heading is written each time the key changes.
                    if (currentId < 0 || currentId != month) {
                        // This is a new month, need to add a divider
                        adapterObjects.add(AppUtil.dateStringMMMMYYYY(getContext(), invoice.dueTimestamp, TimeZone.getDefault()));
                        currentId = month;
                    }

                    adapterObjects.add(invoice);
                }
            }
        }

        final InvoicesAdapter invoicesAdapter = new InvoicesAdapter(getContext(), adapterObjects);
        listView.setAdapter(invoicesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps on heading strings are ignored; only Invoice rows open the detail screen.
                if (adapterObjects != null && adapterObjects.get(position) instanceof Invoice) {
                    Invoice invoice = (Invoice) adapterObjects.get(position);
                    OptixNavUtils.Payments.showInvoiceDetail(getContext(), invoice);
                }
            }
        });

        swipeRefreshLayout.setRefreshing(false);

        // Show the empty-state message if there are no invoices
        if (fullsizeMessage != null && fullsizeMessage.getView() != null) {
            // The count includes headings, so it is zero only when no nonzero invoice exists. In
            // All mode the message is made visible but no type is set.
            if (invoicesAdapter.getCount() == 0) {
                fullsizeMessage.getView().setVisibility(View.VISIBLE);
                if (mode == InvoiceFilterMode.Unpaid) {
                    fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_UNPAID_INVOICES);
                } else if (mode == InvoiceFilterMode.Paid) {
                    fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_PAID_INVOICES);
                }
            } else {
                fullsizeMessage.getView().setVisibility(View.GONE);
            }
        }
    }


    private void cancelAllAPIServices() {
        // The service null check covers failures reported before any fetch has created a service.
        if (responseKeysArray != null && responseKeysArray.size() > 0 && service != null) {
            for (String key : responseKeysArray) {
                service.cancelRequestTag(key);
            }
            responseKeysArray.clear();
        }
    }


    private void showRetryDialog(int errorCode, String errorTitle, String errorMsg) {
        // Cancel only closes the dialog; no state is changed.
        ApiErrorDialogButton negativeButton = new ApiErrorDialogButton(getString(R.string.apiError_Cancel), new Runnable() {
            @Override
            public void run() {
                // Do nothing
            }
        });
        ApiErrorDialogButton positiveButton = new ApiErrorDialogButton(getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                RetrieveInvoices();
            }
        });
        // The cast throws if the host activity is not a GenericActivity.
        new ApiErrorDialogUtil((GenericActivity)getActivity(), errorCode, errorTitle, errorMsg, getString(R.string.invoiceErrorDetail),
                null, negativeButton, positiveButton);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to super; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the oldest tag regardless of which response arrived, so only the count stays
     * accurate, not which tags remain.
     */
    public void removeItemFromResponseKeysArray() {
        if (responseKeysArray.size() > 0) {
            responseKeysArray.remove(0);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /// APIUserService.APIUserService_GetUserInvoices
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> invoices, APIUserService.InvoiceType type) {

        // The type decides which cache receives the batch. A type that is neither Member nor
        // Organization is not counted off.
        if (type == APIUserService.InvoiceType.Member) {
            if (memberArrayList == null) {
                memberArrayList = new ArrayList<>();
            }

            memberArrayList.addAll(invoices);
            removeItemFromResponseKeysArray();

        } else if (type == APIUserService.InvoiceType.Organization) {
            if (organizationArrayList == null) {
                organizationArrayList = new ArrayList<>();
            }

            organizationArrayList.addAll(invoices);
            removeItemFromResponseKeysArray();
        }

        // An empty key list means every queued request has answered.
        if (responseKeysArray.size() == 0) {
            // Return the list of results here, we're done.
            RefreshListData();
        }
    }

    @Override
    public void apiUserService_GetUserInvoicesFailed(int errorType, String errorCode, String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
        // Cancels the requests still pending and empties the key list, so their callbacks cannot
        // reach a zero count and render a partial list.
        cancelAllAPIServices();
        showRetryDialog(errorType, errorCode, errorMsg);
    }

    /////////////////////////////////////////////////////////////////////////
    /// APIUserService.APIUserService_GetUserOrganizations
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> organizations) {

        // Counts off the organizations request before queuing per-organization ones. For example,
        // [member, orgs] drops to one key, and three organizations raise it to four.
        removeItemFromResponseKeysArray();
        try {
            for (Organization org : organizations) {
                int orgId = org.organizationId;
                responseKeysArray.add(service.getUserInvoices(orgId, this, APIUserService.InvoiceType.Organization, mode));
            }
        }catch (Exception ex) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Zero keys here means the member request already answered and no organization was queued,
        // so the list is built now.
        if (responseKeysArray.size() == 0) {
            // Return the list of results here, we're done.
            RefreshListData();
        }
    }

    @Override
    public void apiUserService_GetUserOrganizationsFailed(int errorType, String errorCode, String errorMsg) {
        swipeRefreshLayout.setRefreshing(false);
        cancelAllAPIServices();
        showRetryDialog(errorType, errorCode, errorMsg);
    }


    /**
     * Passed to every invoice request, and used to choose the empty-state message.
     */
    public enum InvoiceFilterMode {
        Unpaid,
        Paid,
        All
    }
}
