/*
 * Drives the screen that builds and sends an issue report. The picked issue, optional picture
 * path, note and workspace id are held as mutable state between view callbacks. setIssue must run
 * before reportIssue, which needs the issue and reads that state. reportIssue logs an analytics
 * event, looks up the selected location id and sends the report, then maps the result onto the
 * attached view. Detaching cancels pending work and deletes the cached picture file.
 */
package prilatia.net.optixapp.venue.feedback

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.feedback.ReportFeedbackLifecycle.Attachment.NOTE
import prilatia.net.optixapp.venue.feedback.ReportFeedbackLifecycle.Attachment.PICTURE
import prilatia.net.optixapp.venue.feedback.ReportFeedbackLifecycle.Attachment.WORKSPACE

import timber.log.Timber

class ReportFeedbackSummaryViewModel @Inject
constructor(private val app: PrilatiaApplication, private val repository: VenueRepository): ReportFeedbackLifecycle.ViewModel {

    // Holds the report subscription so onViewDetached can cancel it before the view reference is
    // dropped.
    private val disposable = CompositeDisposable()

    private var view: ReportFeedbackLifecycle.View? = null
    private var issue: Issue? = null
    private var currentPhotoPath: String? = null
    private var noteAttachment: String? = null
    // Keeps this default until attachWorkspace receives a non-negative id, and is sent with every
    // report.
    private var selectedWorkspaceId = WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as ReportFeedbackLifecycle.View
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
        deleteTemporaryPictureFromCache()
    }

    override fun setIssue(intent: Intent?) {
        require(intent != null && intent.hasExtra("extra:picker_issue_position")) { "Start this activity with starter methods" }
        // A missing position reads as -1, which falls outside the list, so it is rethrown as
        // IllegalArgumentException like any other bad index.
        val position = intent.getIntExtra("extra:picker_issue_position", -1)
        try {
            issue = Issue.ALL_ISSUES[position]
        } catch (e: IndexOutOfBoundsException) {
            throw IllegalArgumentException("You must pass position within bounds of all available issues in " + Issue.ALL_ISSUES.toString())
        }
    }

    override fun getIssue(): Issue? {
        return issue
    }

    override fun getNoteAttachment(): String? {
        return noteAttachment
    }

    override fun getWorkspaceAttachment(): Int {
        return selectedWorkspaceId
    }

    override fun attachPicture(file: File) {
        currentPhotoPath = file.path
        view?.showAttachmentAdded(PICTURE)
    }

    override fun attachNote(note: String) {
        noteAttachment = note
        view!!.showAttachmentAdded(NOTE)
    }

    override fun attachWorkspace(workspaceId: Int) {
        // Negative ids are ignored. For example, -1 keeps the earlier selection and shows no
        // attachment message.
        if (workspaceId > -1) {
            selectedWorkspaceId = workspaceId
            view?.showAttachmentAdded(WORKSPACE)
        }
    }

    // Only the path is cleared, so the next report goes without a picture. Any file already
    // written at that path is not deleted here.
    override fun onAttachmentActionCancelled() {
        currentPhotoPath = null
    }

    override fun reportIssue(selectedOption: Int) {

        // The index must fall inside the current issue's options. For example, with 3 options only
        // 0, 1 and 2 pass.
        require(selectedOption >= 0 && selectedOption < issue!!.options.size) { "You must pass valid option." }

        issue = Issue.withSelectedOption(issue, selectedOption)
        val selectedO = issue!!.selectedOption
        // An option left at Integer.MIN_VALUE after selection is rejected as invalid.
        require(Integer.MIN_VALUE != selectedO) { "You must pass valid option." }

        val myIssue = this.issue ?: throw IllegalArgumentException("You must first select issue to report.")

        val params = mapOf("report_issue_type" to myIssue.title, "reported_issue_item_id" to myIssue.options[selectedOption].title)
        Analytics.getInstance(app).trackEvent("report_issue", params)

        // The picture is sent only if a path is still set, so a cancelled attachment sends none.
        val pictureFile = if (currentPhotoPath != null) { File(currentPhotoPath) } else null

        // The selected location id feeds the report call. Success clears refreshing and deletes
        // the temporary picture. A false result or an error both clear refreshing and show the
        // failure message.
        disposable.add(repository.selectedLocationId
                .flatMap { repository.reportIssue(myIssue, it, selectedWorkspaceId, noteAttachment, pictureFile) }
                .subscribe({ reported ->
                    view?.setRefreshing(false, false, reported)
                    if (reported) {
                        view?.showIssueSuccessfullyReported()
                        deleteTemporaryPictureFromCache()
                    } else view?.showIssueReportFailed()
                }) { e->
                    Timber.e(e)
                    view?.setRefreshing(false, false, false)
                    view?.showIssueReportFailed()
                })

        // Shows the refreshing state while the report request is pending.
        view?.setRefreshing(true, false, true)
    }

    // Runs after a successful report and on detach, so the cached picture is removed once it is no
    // longer needed.
    private fun deleteTemporaryPictureFromCache() {
        if (currentPhotoPath != null) {
            val temporaryPicture = File(currentPhotoPath)
            if (temporaryPicture.exists()) {
                temporaryPicture.delete()
            }
        }
    }

}
