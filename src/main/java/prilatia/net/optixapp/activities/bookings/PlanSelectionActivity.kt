/*
 * Shows the member plans and invoice options for a booking, lets the user pick one row, and hands
 * that choice back to the calling screen. Callers open it through start(), which puts the booking
 * cost and any preselection into the intent. onCreate reads the preselection, builds the list
 * adapter and attaches the view model. The view model then calls back into showMemberPlans,
 * showRefreshing and showError. A tap on a selectable row writes "plan_selection" and
 * "invoice_type" into the result and finishes, and getSelectedPlan and getSelectedInvoiceType read
 * those same keys back.
 */
package prilatia.net.optixapp.activities.bookings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.ListView

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.PlansAdapter
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil

class PlanSelectionActivity : GenericActivity(), BookingPlanSelectionLifecycle.View {

    @Inject
    lateinit var teamRepository: TeamRepository

    @Inject
    lateinit var bookingsRepository: BookingsRepository

    private lateinit var plansAdapter: PlansAdapter
    /**
     * Preselected plan taken from the intent, replaced by whatever row is tapped.
     */
    private var selectedPlan: MemberPlan? = null
    private var selectedInvoice: Invoice.Type? = null

    /**
     * Created on first access, which is the onViewAttached call after inject(this), so the
     * lateinit repositories are already set; reading it before injection would throw
     * UninitializedPropertyAccessException.
     */
    private val viewModel: BookingPlanSelectionLifecycle.ViewModel by lazy {
        BookingPlanSelectionViewModel(intent, teamRepository, bookingsRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_selection)
        // Must run before the viewModel is first touched, since its lazy initializer reads both
        // injected repositories.
        getAppComponent().inject(this)

        selectedPlan = intent?.getParcelableExtra("selectedPlan")
        intent?.getStringExtra("selectedInvoice")?.let { selectedInvoice = Invoice.Type.ofStringValue(it) }

        // The adapter is given the preselection so it can mark those rows before any plans arrive.
        plansAdapter = PlansAdapter(this, selectedPlan, selectedInvoice)

        setupDefaultToolbar(R.string.activityPlanSelection_title)

        val selectionListView = findViewById<ListView>(R.id.selectionListView)
        selectionListView.adapter = plansAdapter
        selectionListView.setOnItemClickListener { _, _, position, _ -> onItemCellClicked(position) }

        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    override fun showMemberPlans(
        plans: List<MemberPlan>,
        showMemberInvoice: Boolean,
        showTeamInvoice: Boolean,
    ) {
        // With this speciality, both invoice flags are forced to false and no default invoice is
        // chosen, so only plan rows are offered.
        if (Specialities.with(this).hasSpeciality("speciality.payment_methods_disabled")) {
            plansAdapter.updatePlanList(ArrayList(plans), selectedPlan, selectedInvoice, false, false)
        } else {
            // Picks a default only when nothing was preselected: if the team invoice is shown it
            // wins, so (showMemberInvoice=true, showTeamInvoice=true) yields the organization
            // type, and (true, false) yields the member type.
            if (selectedPlan == null && selectedInvoice == null) {
                selectedInvoice = if (showTeamInvoice)
                    Invoice.Type.INVOICE_TYPE_ORGANIZATION
                else
                    Invoice.Type.INVOICE_TYPE_MEMBER
            }

            plansAdapter.updatePlanList(ArrayList(plans), selectedPlan, selectedInvoice, showMemberInvoice, showTeamInvoice)
        }
    }

    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(error: Throwable) {
        // Clears the loading screen for every error type, even those that get no dialog.
        hideLoadingScreen(false)
        val cancel = ApiErrorDialogButton(getString(R.string.apiError_Cancel), Runnable { finish() })
        val retry = ApiErrorDialogButton(getString(R.string.apiError_Retry), Runnable {
            showLoadingScreen(true)
            // Retry shows the loading screen at once and reloads; the view model then reports
            // through showMemberPlans or showError again.
            viewModel.loadMemberPlans()
        })
        if (error is VolleyNetworkException) {
            ApiErrorDialogUtil(
                this, error.code, error.errorMessage,
                error.detail, getString(R.string.errorPlanSelectionLoad), null, cancel, retry
            )
        }
    }

    private fun onItemCellClicked(position: Int) {
        val row = plansAdapter.getItem(position)
        // Rows marked not selectable leave the selection and the result untouched.
        if (!row.selectable) {
            return
        }
        // Row types 1 and 4 carry a MemberPlan as content
        selectedPlan = if (row.type == 1 || row.type == 4)
            row.content as MemberPlan
        else
            null
        plansAdapter.setSelectedPlan(selectedPlan)

        val resultIntent = Intent()
        // For an invoice row this extra is null, so the caller gets a null plan along with an
        // invoice type.
        resultIntent.putExtra("plan_selection", selectedPlan as Parcelable?)
        // Row type 2 is the member invoice, 5 the organization invoice
        when (row.type) {
            2 -> {
                resultIntent.putExtra("invoice_type", Invoice.Type.INVOICE_TYPE_MEMBER.stringValue)
                plansAdapter.setSelectedInvoice(Invoice.Type.INVOICE_TYPE_MEMBER)
            }
            5 -> {
                resultIntent.putExtra("invoice_type", Invoice.Type.INVOICE_TYPE_ORGANIZATION.stringValue)
                plansAdapter.setSelectedInvoice(Invoice.Type.INVOICE_TYPE_ORGANIZATION)
            }
        }

        // Any selectable row other than the ones handled above still returns RESULT_OK, but with a
        // null plan and no "invoice_type" extra.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {
        @JvmStatic
        fun start(
            activity: Activity,
            requestCode: Int,
            bookingCost: BookingCost,
            preselectedPlan: MemberPlan? = null,
            preselectedInvoiceType: Invoice.Type? = null,
        ) {
            val intent = Intent(activity, PlanSelectionActivity::class.java)
            // The view model is built from this same intent.
            intent.putExtra("bookingCost", bookingCost as Parcelable)
            intent.putExtra("selectedPlan", preselectedPlan as Parcelable?)
            // Stored as its string value and parsed back with Invoice.Type.ofStringValue in
            // onCreate.
            intent.putExtra("selectedInvoice", preselectedInvoiceType?.stringValue)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun getSelectedPlan(resultIntent: Intent?): MemberPlan? {
            return resultIntent?.getParcelableExtra("plan_selection")
        }

        @JvmStatic
        fun getSelectedInvoiceType(resultIntent: Intent?): Invoice.Type? {
            val typeString = resultIntent?.getStringExtra("invoice_type")
            // A missing extra gives null rather than being passed to ofStringValue.
            return if (typeString != null) Invoice.Type.ofStringValue(typeString) else null
        }
    }
}
