/*
 * Shows a bottom sheet where the user builds a list of skill chips to filter directory members and
 * sees how many members match. In onActivityCreated it builds a view model from the fragment
 * arguments, draws the given chips plus a search field, and starts a member load; results come
 * back through the View callbacks below. Each chip add, delete or clear changes the view model's
 * list and then reloads members, and the done button shows a spinner until a count arrives.
 * Pressing done hands the cached members, location ids and chips to the hosting
 * DirectoryFilterActivity and dismisses the sheet.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.flexbox.FlexboxLayout
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.ModifiedEditText
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

/**
 * Acts as both the view for the view model and the listener for every chip it creates, so chip
 * clicks come back here.
 */
class SkillsFilterFragment : ScrollableBottomFragment(), SkillsFilterLifecycle.View, ChipView.ChipActionListener {
    override fun onChipClicked(title: String, type: Int) {
    }

    /**
     * Both repositories are filled by inject in onCreate and must be set before onActivityCreated
     * builds the view model.
     */
    @Inject
    lateinit var connectRepository: ConnectRepository
    @Inject
    lateinit var userRepository: UserRepository
    /**
     * Refilled on each result. The done button text is blank while a load is pending, so done
     * cannot pass this list before the load ends.
     */
    private val filteredMembers: ArrayList<Member> = ArrayList()


    private lateinit var viewModel: SkillsFilterLifecycle.ViewModel
    private lateinit var flexboxLayout: FlexboxLayout
    private lateinit var suggestionLayout: FlexboxLayout
    private lateinit var modifiedEditText: ModifiedEditText
    private lateinit var progressBar: ProgressBar
    private lateinit var doneButton: Button

    companion object {
        const val FLEX_DATA_STRING = "current_chips"
        const val CHIP_LIST_RESULT = "saved_chips"
        const val SEARCH_STRING = "search_string"

        @JvmStatic
        fun newInstance(selectedIds: ArrayList<Int>, data: ArrayList<String>, searchString: String): SkillsFilterFragment {
            val args = Bundle().apply {
                putIntegerArrayList("selected_location_ids", selectedIds)
                putStringArrayList(FLEX_DATA_STRING, data)
                putString(SEARCH_STRING, searchString)
            }

            return SkillsFilterFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_user_skills_filter, container, false)

        doneButton = view.findViewById(R.id.doneButton)
        // Passing false means done only proceeds when the button text is not blank.
        doneButton.setOnClickListener {
            doneButtonPressed(false)
        }
        view.findViewById<Button>(R.id.clearButton).setOnClickListener {
            clearAllFilters()
        }
        progressBar = view.findViewById<ProgressBar>(R.id.completion_progress_bar)
        view.findViewById<Button>(R.id.closeButton).setOnClickListener { dismiss() }

        val contentLayout = view.findViewById<ViewGroup>(R.id.contentLayout)
        val params = contentLayout.layoutParams
        if (params != null) {
            // Sizes the content to half the screen height; for example, a 1920 px screen gives 960
            // px.
            params.height = (AppUtil.getScreenHeight(context) * .50).toInt()
            contentLayout.layoutParams = params
        }

        flexboxLayout = view.findViewById(R.id.flexboxLayout)
        modifiedEditText = view.findViewById(R.id.input_new_item_edit_text)
        suggestionLayout = view.findViewById(R.id.suggestionflexboxLayout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val arguments = arguments
        // Built here rather than in onCreate because it needs the injected repositories and
        // attaches a view whose widgets exist only after onCreateView.
        viewModel = SkillsFilterViewModel(arguments, userRepository, connectRepository).apply {
            this.onViewAttached(this@SkillsFilterFragment)
        }
        buildFlexLayout(viewModel.getGivenChips())
        loadMembers()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    override fun showLoading() {
        showLoading(true, 0)
    }

    /**
     * Blank button text marks a pending load for doneButtonPressed. For count 0 the button is
     * dimmed to 0.5 and made unclickable, 1 uses the singular string, and 5 formats the plural
     * string with 5.
     */
    fun showLoading(show: Boolean, count: Int) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            doneButton.alpha = 1.0f
            doneButton.isClickable = true
            when (count) {
                0 -> {
                    doneButton.text = getString(R.string.filter_show_filtered_no_users)
                    doneButton.alpha = 0.5f
                    doneButton.isClickable = false
                }
                1 -> {
                    doneButton.text = getString(R.string.filter_show_filtered_user,
                        count
                    )
                }
                else -> {
                    doneButton.text = getString(R.string.filter_show_filtered_users,
                        count
                    )
                }
            }
        }
    }

    /**
     * Clears the chip list first, so both the redraw and the reload see it empty.
     */
    private fun clearAllFilters() {
        viewModel.clearList()
        buildFlexLayout(viewModel.getGivenChips())
        loadMembers()
    }

    override fun showListOfMembers(members: List<Member>) {
        filteredMembers.clear()
        filteredMembers.addAll(members)
        showLoading(false, members.size)
    }

    /**
     * A count of 0 disables done, so a failed load cannot pass stale members on.
     */
    override fun showErrorMessage(t: Throwable) {
        Toast.makeText(context, "Error occurred while filtering", Toast.LENGTH_LONG).show()
        showLoading(false, 0)
    }

    /**
     * The spinner is shown before the request, so the button is already blank if the result
     * arrives quickly.
     */
    private fun loadMembers() {
        showLoading(true, 0)
        val chips = viewModel.getGivenChips()
        viewModel.loadMembers(chips)
    }

    /**
     * Rebuilds the chip row from scratch and skips empty strings, with the search field added
     * after the chips.
     */
    override fun buildFlexLayout(optionsArrayList: java.util.ArrayList<String>) {
        flexboxLayout.removeAllViews()
        for (option in optionsArrayList) {
            if (option != "") {
                // type 2: chip that can be removed from the filter
                val chip = ChipView(
                    context!!,
                    option,
                    2)
                chip.setOnChipListener(this)
                flexboxLayout.addView(chip)
            }
        }
        modifiedEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(text: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {

                // Each edit is searched in trimmed form; for example, " java " becomes "java".
                viewModel.search(editable.toString().trim())

            }
        })

        modifiedEditText.hint = "Search skill"
        flexboxLayout.addView(modifiedEditText)
        modifiedEditText.requestFocus()
    }

    /**
     * Replaces all current suggestions with the new list.
     */
    override fun showSuggestions(suggestions: List<String>) {
        suggestionLayout.removeAllViews()
        for (suggestion in suggestions) {
            // type 3: chip that adds the suggestion to the filter
            val chip = ChipView(context!!, suggestion, 3)
            chip.setOnChipListener(this)

            suggestionLayout.addView(chip)
        }
    }

    /**
     * clearList true skips the loading check. The cast throws ClassCastException if the host is
     * any other activity.
     */
    private fun doneButtonPressed(clearList: Boolean) {
        if (doneButton.text != "" || clearList) {
            (activity as DirectoryFilterActivity).preloadListFragment(
                filteredMembers,
                viewModel.getSelectedLocationIds(),
                viewModel.getGivenChips()
            )
            dismiss()
        }
    }

    /**
     * Only updates the list and reloads; the chip row is not rebuilt here.
     */
    override fun onChipDeleteClicked(title: String) {
        viewModel.removeFromList(title)
        loadMembers()
    }

    /**
     * Empties the search text and keeps focus so the user can type the next skill right away.
     */
    override fun onChipAddClicked(title: String) {
        viewModel.addToList(title)
        modifiedEditText.text.clear()
        modifiedEditText.isCursorVisible = true
        modifiedEditText.requestFocus()
        loadMembers()
    }

}
