/*
 * Form for a team's public profile: specialties (chips, edited in FlexSearchActivity), industry,
 * website, twitter, about, headquarter city and the logo. Save sends the fields through
 * TeamProfileFormViewModel.updateProfileDetail; once that request ends without an error the form
 * returns RESULT_OK, and the caller reloads the team. A picked logo is uploaded at once.
 */
package prilatia.net.optixapp.teams.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.flexbox.FlexboxLayout

import java.io.File

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.CircleImageView

/**
 * The view model talks back through the View methods only while attached, which is between
 * onResume and onPause, plus the re-attach in save and onActivityResult; chip clicks come back
 * through the ChipActionListener methods.
 */
class TeamProfileFormActivity : GenericActivity(), TeamProfileFormLifecycle.View, ChipView.ChipActionListener {

    companion object {
        const val TEAM_PROFILE_INPUT_ACTIVITY = 2003

        /**
         * The team travels as the Parcelable "team" extra, which the view model reads in initState.
         */
        @JvmStatic
        fun getStartingIntent(activity: Activity, team: Organization): Intent {
            return Intent(activity, TeamProfileFormActivity::class.java)
                    .putExtra("team", team)
        }
    }

    @Inject
    lateinit var teamRepository: TeamRepository

    private lateinit var viewModel: TeamProfileFormLifecycle.ViewModel
    /**
     * Its state goes into the saved bundle and is restored in onCreate, so a photo pick under way
     * survives the activity being recreated.
     */
    private val photoDelegate = PhotoPickerActivityDelegate()

    private val logoImageView: CircleImageView by bind(R.id.logoImageView)
    private val changeLogoButton: Button by bind(R.id.changeLogoButton)
    private val flexboxLayout: FlexboxLayout by bind(R.id.flexboxLayout)
    private val industryEditText: EditText by bind(R.id.industryEditText)
    private val websiteEditText: EditText by bind(R.id.websiteEditText)
    private val twitterEditText: EditText by bind(R.id.twitterEditText)
    private val aboutEditText: EditText by bind(R.id.aboutEditText)
    private val headquarterEditText: EditText by bind(R.id.headquarterEditText)

    /**
     * The specialties being edited; they are sent only when the form is saved.
     */
    private val specialties = ArrayList<String>()

    /**
     * Set when save is pressed, so the end of that request (and only that one) closes the form.
     */
    private var saveRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must come before the view model is built, because it takes teamRepository.
        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = TeamProfileFormViewModel(PrilatiaApplication.instance(this), teamRepository)
        // initState reads the team from the starting intent, so it must run before getTeam below.
        viewModel.initState(intent)

        // Runs before any of the bound view fields is read.
        setContentView(R.layout.activity_team_profile_form)
        setupDefaultToolbar(R.string.TeamProfileForm_title)

        // With no team, the fields stay blank and the specialty list stays empty, so the prompt to
        // add specialties is shown.
        val team = viewModel.getTeam()
        if (team != null) {
            industryEditText.setText(team.industry)
            websiteEditText.setText(team.website)
            twitterEditText.setText(team.twitter)
            aboutEditText.setText(team.profile)
            headquarterEditText.setText(team.headquarter)
            // The specialties are copied into this form's own list, so chip edits change only that
            // list until save sends it.
            specialties.addAll(team.getTeamSpecialty())
            AppUtil.loadImage(this, logoImageView, team.logo, R.drawable.ic_team_placeholder, null)
        }
        // Runs with or without a team, so the layout always has either chips or the prompt, and
        // its click listener.
        buildSpecialtiesLayout()

        photoDelegate.resultCallback = object : PhotoPickerActivityDelegate.ResultCallback {
            override fun onSuccess(file: File) {
                // The preview is shown at once, and the logo is uploaded right away, apart from
                // the save action.
                val uri = Uri.fromFile(file)
                logoImageView.setImageURI(uri)
                // saveRequested is not set here, so the end of the upload leaves the form open.
                viewModel.setTeamLogo(uri)
            }

            override fun onError(t: Throwable) {
                Toast.makeText(this@TeamProfileFormActivity, "Failed to get photo", Toast.LENGTH_LONG).show()
            }
        }
        // The picked photo comes back through onActivityResult, which hands it to the delegate,
        // which then calls the callback above.
        changeLogoButton.setOnClickListener { photoDelegate.openGallery(this) }
        // Called after the callback is set; savedInstanceState is null on a first start.
        photoDelegate.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Attached here and detached in onPause, so results that arrive while the form is paused
        // are not shown on it.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        photoDelegate.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        photoDelegate.release()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The save action is added in code and is always shown in the toolbar.
        menu.add(Menu.NONE, R.id.action_save, Menu.NONE, R.string.TeamProfileForm_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        // The view model is detached while the form is paused, so it is attached again here before
        // it is asked to save.
        viewModel.onViewAttached(this)
        // Set before the request starts, so the showRefreshing(false) at its end sees it.
        saveRequested = true
        viewModel.updateProfileDetail(
                specialties,
                industryEditText.text.toString(),
                websiteEditText.text.toString(),
                twitterEditText.text.toString(),
                aboutEditText.text.toString(),
                headquarterEditText.text.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // onActivityResult runs before onResume, so the view is attached here for the logo upload.
        viewModel.onViewAttached(this)

        // Only the specialty picker result is handled here, and it returns early; every other
        // request code goes to the photo delegate.
        if (requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
            val saved = data?.getStringArrayListExtra(FlexSearchActivity.CHIP_LIST_RESULT)
            // A cancelled pick or a missing list keeps the current specialties; with
            // RESULT_CANCELED nothing changes.
            if (resultCode == RESULT_OK && saved != null) {
                specialties.clear()
                specialties.addAll(saved)
                buildSpecialtiesLayout()
            }
            return
        }
        photoDelegate.onActivityResult(this, requestCode, resultCode, data)
    }

    private fun buildSpecialtiesLayout() {
        // The layout is rebuilt from the list every time, so chips never go out of step with the
        // list.
        flexboxLayout.removeAllViews()
        // Blank entries are ignored: a list of two empty strings shows the prompt, while a list
        // holding one name and one empty string shows one chip.
        if (specialties.none { it.isNotEmpty() }) {
            val textView = TextView(this)
            textView.textSize = 16f
            textView.setText(R.string.TeamProfileForm_add_specialties)
            textView.setPadding(AppUtil.dpToPixel(4f), AppUtil.dpToPixel(14f), AppUtil.dpToPixel(4f), AppUtil.dpToPixel(14f))
            textView.setTextColor(ContextCompat.getColor(this, R.color.black_quaternary))
            flexboxLayout.addView(textView)
        } else {
            specialties.filter { it.isNotEmpty() }.forEach { specialty ->
                val chip = ChipView(this, specialty, 1)
                // Delete clicks come back to onChipDeleteClicked.
                chip.setOnChipListener(this)
                flexboxLayout.addView(chip)
            }
        }
        // Tapping anywhere on the layout opens the search with the current list, and the result
        // arrives under FLEX_SEARCH_RESULT.
        flexboxLayout.setOnClickListener {
            OptixNavUtils.Misc.openFlexSearch(this, specialties, FlexSearchActivity.FLEX_SEARCH_TYPE_TEAM_SPECIALTY)
        }
    }

    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            // The loading screen fades out unless instant is set.
            hideLoadingScreen(!instant)
            // Only the end of a save closes the form; the end of any other request just hides the
            // loading screen.
            if (saveRequested) {
                saveRequested = false
                // RESULT_OK tells the caller to reload the team.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * A failed save keeps the form open with what was typed.
     */
    override fun showError(code: Int, message: String, detail: String) {
        // Cleared so that the end of a later request, such as a logo upload, does not close the
        // form.
        saveRequested = false
        Toast.makeText(this, detail, Toast.LENGTH_LONG).show()
    }

    override fun onChipDeleteClicked(title: String) {
        // Removes only the first equal entry, so with two entries of "A", one "A" stays.
        specialties.remove(title)
        buildSpecialtiesLayout()
    }

    override fun onChipAddClicked(title: String) {
        // Adding opens the same search as a tap on the layout, with the current list.
        OptixNavUtils.Misc.openFlexSearch(this, specialties, FlexSearchActivity.FLEX_SEARCH_TYPE_TEAM_SPECIALTY)
    }

    override fun onChipClicked(title: String, type: Int) {
        // A tap on a chip also opens the search; title and type are not read.
        OptixNavUtils.Misc.openFlexSearch(this, specialties, FlexSearchActivity.FLEX_SEARCH_TYPE_TEAM_SPECIALTY)
    }
}
