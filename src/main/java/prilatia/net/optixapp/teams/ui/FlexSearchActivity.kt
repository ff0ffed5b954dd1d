/*
 * Lets the user edit a list of text chips, either user skills or team specialties, and hands the
 * final list back to the launching screen. In onCreate, the injected repositories build the view
 * model, which reads its search type and starting chips from the intent. The screen then draws a
 * deletable chip for each of those entries. Every edit to the input box is sent to the view
 * model's search. The view model answers through showSuggestions, and tapping a suggestion or a
 * delete icon goes back to addToList or removeFromList. The view model receives this view in
 * onResume and releases it in onPause.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Button
import android.widget.MultiAutoCompleteTextView
import android.widget.Toast
import com.google.android.flexbox.FlexboxLayout
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.ModifiedEditText

class FlexSearchActivity : GenericActivity(), FlexSearchLifecycle.View, ChipView.ChipActionListener {

    /**
     * Filled by the injection call in onCreate, so these fields must not be read before it runs.
     */
    @Inject
    lateinit var app: PrilatiaApplication

    @Inject
    lateinit var teamRepository: TeamRepository

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var viewModel: FlexSearchViewModel
    private lateinit var modifiedEditText: ModifiedEditText
    internal var textView: MultiAutoCompleteTextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flex_search_layout)

        // Must come before the view model is built on the next lines, because reading an
        // uninitialised lateinit field throws UninitializedPropertyAccessException.
        getAppComponent().inject(this)

        viewModel = FlexSearchViewModel(app, teamRepository, userRepository)
        // Has to run before searchType and givenChips are read below for the title and the first
        // chip layout.
        viewModel.initState(intent)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)
            // Every type other than the user-skill one, including team specialty, gets the "Field
            // of work" title.
            if (viewModel.getSearchType() == FLEX_SEARCH_TYPE_USER_SKILL) {
                toolbar.title = "Skills"
            } else {
                toolbar.title = "Field of work"
            }
        }

        buildFlexLayout(viewModel.getGivenChips())

        val btnSave = findViewById<Button>(R.id.save_button)
        btnSave.setOnClickListener { saveChips() }

    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }

    /**
     * The close icon acts as back, so the chip list is returned only through the save button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Rebuilds the whole chip area on each call: it clears it, adds one deletable chip per entry,
     * then puts the input box last so typing stays after the chips.
     */
    override fun buildFlexLayout(optionsArrayList: ArrayList<String>) {
        val flexboxLayout = findViewById<FlexboxLayout>(R.id.flexboxLayout)
        modifiedEditText = findViewById(R.id.input_new_item_edit_text)
        flexboxLayout.removeAllViews()


        for (chipString in optionsArrayList) {
            // Empty entries are skipped, so ["Design", ""] draws a single chip.
            if (chipString != "") {
                // chip type 2: an already selected entry
                val chipView = ChipView(this, chipString, 2)
                chipView.setOnChipListener(this)
                flexboxLayout.addView(chipView)
            }
        }

        modifiedEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable) {
                // Runs on every edit and trims the text first, so "  java " searches for "java".
                viewModel.search(s.toString().trim())

            }
        })

        if (viewModel.getSearchType() == FLEX_SEARCH_TYPE_USER_SKILL) {
            modifiedEditText.hint = "Add skill"
        } else {
            modifiedEditText.hint = "Add specialty"
        }
        // Added after the chips so the input box sits at the end of the flex row.
        flexboxLayout.addView(modifiedEditText)
        modifiedEditText.requestFocus()

    }

    /**
     * Replaces all earlier suggestions, so an empty list clears the suggestion area.
     */
    override fun showSuggestions(suggestions: MutableList<String>) {
        val flexboxLayout = findViewById<FlexboxLayout>(R.id.suggestionflexboxLayout)
        flexboxLayout.removeAllViews()

        for (chipString in suggestions) {
            // chip type 3: a suggestion that can be added
            val chipView = ChipView(this, chipString, 3)
            chipView.setOnChipListener(this)
            flexboxLayout.addView(chipView)
        }

    }

    /**
     * Returns the view model's current chips under CHIP_LIST_RESULT with RESULT_OK. When this
     * activity is hosted inside a parent, the result goes on the parent, since that is where
     * Android delivers it.
     */
    private fun saveChips() {
        val intent = Intent()
        intent.putExtra(CHIP_LIST_RESULT, viewModel.getGivenChips())

        if (parent == null) {
            setResult(RESULT_OK, intent)
        } else {
            parent.setResult(RESULT_OK, intent)
        }
        finish()
    }

    companion object {
        const val FLEX_SEARCH_TYPE_USER_SKILL = 1
        const val FLEX_SEARCH_TYPE_TEAM_SPECIALTY = 2
        const val FLEX_SEARCH_RESULT = 5771

        const val FLEX_TYPE_STRING = "flex_search_type"
        const val FLEX_DATA_STRING = "current_chips"
        const val CHIP_LIST_RESULT = "saved_chips"
    }


    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing)
            showLoadingScreen(animation)
        else
            hideLoadingScreen(animation)
    }


    /**
     * Only the detail text is shown to the user. The loading screen is hidden first so it is not
     * left on top of the toast.
     */
    override fun showError(code: Int, message: String, detail: String) {
        showRefreshing(false, false)
        Toast.makeText(this, detail, Toast.LENGTH_SHORT).show()
    }

    override fun onChipDeleteClicked(title: String) {
        viewModel.removeFromList(title)
    }

    /**
     * Clearing the box fires afterTextChanged, which sends an empty search to the view model after
     * the add.
     */
    override fun onChipAddClicked(title: String) {
        viewModel.addToList(title)
        modifiedEditText.text.clear()
        modifiedEditText.isCursorVisible = true
        modifiedEditText.requestFocus()
    }

    /**
     * Plain taps on a chip do nothing here.
     */
    override fun onChipClicked(title: String, type: Int) {}
}
