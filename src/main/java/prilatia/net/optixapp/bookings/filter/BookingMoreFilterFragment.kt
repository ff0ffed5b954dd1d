/*
 * Shows extra booking filters: amenity chips, an hourly price range slider, a title search field
 * and a favourites-only switch. Each control writes its current value into a matching field of the
 * fragment. The view model is built in onActivityCreated, and the title and favourite sections
 * start from its booking spec. The amenity and price sections are built when showFilterSettings
 * delivers the venue's amenities and prices. Each change, including a per-section clear, updates
 * the clear buttons and asks the view model for availability through reloadPage. The result comes
 * back through filterResult and sets the room count on the Done button, and Done passes the
 * selections to RoomListingActivity.filterMore.
 */
package prilatia.net.optixapp.bookings.filter

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.SwitchCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.RangeSeekBar

class BookingMoreFilterFragment : BookingFilterFragment() {

	private lateinit var viewModel: BookingFilterLifecycle.ViewModel
	private lateinit var contentLayout: ViewGroup
	/**
	 * The full amenity list from the last showFilterSettings, kept so the clear actions can
	 * rebuild the chips without another load.
	 */
	private var amenities = listOf<Amenity>()
	/**
	 * The user's chosen price range, sent to the view model and to filterMore; it starts from the
	 * booking spec or the full range.
	 */
	private var selectedHighHourlyPrice = 100
	private var selectedLowHourlyPrice = 0
	private var searchTitle = ""
	private var onlyFavorite = false
	/**
	 * The full price bounds computed in showFilterSettings; a selection equal to them counts as no
	 * price filter.
	 */
	private var lowPrice = 0
	private var highPrice = 0
	private lateinit var doneButton: Button
	private lateinit var progressBar: ProgressBar
	private lateinit var amenityClearButton:Button
	private lateinit var priceClearButton:Button
	private lateinit var searchTitleClearButton:Button
	private lateinit var favoriteClearButton:Button
	/**
	 * Ids of the checked amenity chips; chip clicks add and remove ids, and rebuilding the chips
	 * clears the list.
	 */
	private val selectedAmenities = ArrayList<Int>()

	@Inject
	lateinit var app: PrilatiaApplication
	@Inject
	lateinit var bookingsRepository: BookingsRepository
	@Inject
	lateinit var venueRepository: VenueRepository
	@Inject
	lateinit var userRepository: UserRepository

	companion object {
		@JvmStatic
		fun newInstance(bookingSpecId: Int): BookingMoreFilterFragment {
			val bundle = Bundle()
			bundle.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
			val timeFilterFragment = BookingMoreFilterFragment()
			timeFilterFragment.arguments = bundle
			return timeFilterFragment
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Injection runs here, before onActivityCreated, which needs app and the three
		// repositories to build the view model.
		PrilatiaApplication.appComponent(activity as Context)
			.inject(this)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// Inflate the layout for this fragment
		val view = inflater.inflate(R.layout.fragment_booking_more_filter, container, false)

		val scrollLayout = view.findViewById<NestedScrollView>(R.id.scrollLayout)

		//Default height as 65% of screen
		val layoutParams = scrollLayout.layoutParams
		if (layoutParams != null) {
			// For example, a 2000 px tall screen gives the scroll area a height of 1300 px.
			layoutParams.height = (AppUtil.getScreenHeight(context) * 0.65).toInt()
			scrollLayout.layoutParams = layoutParams
		}

		contentLayout = view.findViewById(R.id.contentLayout)
		doneButton = view.findViewById(R.id.doneButton)
		doneButton.setOnClickListener { doneButtonPressed() }

		val backButton = view.findViewById<Button>(R.id.clearButton)
		backButton.setOnClickListener { clearAllFilters() }

		// These clear buttons are looked up once here; each build method later attaches their
		// click handlers.
		amenityClearButton = contentLayout.findViewById(R.id.amenityClearButton)
		priceClearButton = contentLayout.findViewById(R.id.priceClearButton)
		searchTitleClearButton = contentLayout.findViewById(R.id.searchTitleClearButton)
		favoriteClearButton = contentLayout.findViewById(R.id.favoriteClearButton)

		progressBar = view.findViewById(R.id.completion_progress_bar)
		view.findViewById<Button>(R.id.closeButton).setOnClickListener { dismiss() }
		return view
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// The view model has to exist before the build calls below, because they read its booking
		// spec for their starting values.
		viewModel = BookingFilterViewModel(arguments, app, venueRepository, userRepository, bookingsRepository)
		viewModel.onViewAttached(this)

		buildTitleSearchLayout()
		buildFavoriteLayout()
		// The amenity and price sections are not built here; they wait for showFilterSettings with
		// the venue's amenities and prices.
		viewModel.getFilterSettings()
	}

	override fun onResume() {
		super.onResume()
	}

	override fun onDestroy() {
		super.onDestroy()
		viewModel.onViewDetached()
	}

	override fun showFilterSettings(filters: FilterSettings) {
		// These locals shadow the lowPrice and highPrice fields; the fields are set only through
		// buildPriceLayout.
		var lowPrice = 0
		var highPrice = 0
		// The loop finds the minimum and maximum of the hourly prices, truncating each to an
		// integer. For example, 12.5, 40 and 8 become 12, 40 and 8, giving a range of 8 to 40. An
		// empty list leaves both at 0.
		filters.priceHour.forEachIndexed { index, fl ->
			val value = fl.toDouble().toInt()
			if (index == 0) {
				lowPrice = value
				highPrice = value
			}

			if (lowPrice > value) {
				lowPrice = value
			}
			if (highPrice < value) {
				highPrice = value
			}
		}

		buildAmenityLayout(filters.amenities, false)

		buildPriceLayout(lowPrice, highPrice, false)

		reloadPage()
	}

	private fun buildAmenityLayout(amenities: List<Amenity>, clear:Boolean) {
		this.amenities = amenities
		// The selection is rebuilt from scratch: the booking spec's ids are used unless clear is
		// true, and with clear set no chip starts selected.
		selectedAmenities.clear()

		val layout = contentLayout.findViewById<ViewGroup>(R.id.amenityLayout)
		if (amenities.isEmpty()) {
			layout.visibility = View.GONE
		}
		else {
			layout.visibility = View.VISIBLE

			val bookingSpec = viewModel.getBookingSpec()

			//Build Title
			val titleLayout = contentLayout.findViewById<ViewGroup>(R.id.amenityTitleLayout)
			titleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_amenities)

			//Build Amenities
			val flexboxLayout = contentLayout.findViewById<FlexboxLayout>(R.id.flexboxLayout)
			flexboxLayout.removeAllViews()
			for (amenity in amenities) {
				val chipView = ChipView(this.context!!, amenity.amenityName, 7)

				// The spec's amenity ids are converted with toInt and compared with each chip's
				// amenityId; a match preselects the chip and records its id.
				if (!clear && bookingSpec.amenities != null) {
					for (id in bookingSpec.amenities!!) {
						val amenityId = id.toInt()
						if (amenity.amenityId == amenityId) {
							selectedAmenities.add(amenityId)
							chipView.setChipSelected(true)
						}
					}
				}

				chipView.setOnChipListener(object: ChipView.ChipActionListener {
					override fun onChipClicked(title: String, type: Int) {
						// Clicking a chip flips its state and keeps selectedAmenities in step, so
						// the next availability load uses the new set.
						if(chipView.isChipSelected()) {
							selectedAmenities.remove(amenity.amenityId)
							chipView.setChipSelected(false)
						}
						else {
							selectedAmenities.add(amenity.amenityId)
							chipView.setChipSelected(true)
						}
						reloadPage()
					}
					override fun onChipAddClicked(title: String) {
					}

					override fun onChipDeleteClicked(title: String) {
					}
				})
				flexboxLayout.addView(chipView)
			}

			//Cancel Layout
			amenityClearButton.setOnClickListener {
				clearAmenities()
			}
		}
	}

	/**
	 * The slider always spans the full lowPrice to highPrice range. Only the starting thumbs come
	 * from the booking spec, and a missing spec value falls back to the full bound. For example,
	 * with a range of 8 to 40, a spec low of 15 and no spec high, the thumbs start at 15 and 40.
	 */
	private fun buildPriceLayout(lowPrice:Int, highPrice:Int, clear:Boolean) {
		this.lowPrice = lowPrice
		this.highPrice = highPrice

		this.selectedLowHourlyPrice = lowPrice
		this.selectedHighHourlyPrice = highPrice

		if (!clear) {
			selectedLowHourlyPrice = viewModel.getBookingSpec().lowHourlyPrice ?: lowPrice
			selectedHighHourlyPrice = viewModel.getBookingSpec().highHourlyPrice ?: highPrice
		}

		//Title
		val priceLayout = contentLayout.findViewById<ViewGroup>(R.id.priceLayout)
		priceLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_price)

		//Find Views
		val priceRangeTextView = contentLayout.findTextView(R.id.priceRangeTextView)
		// If the venue has no currency symbol, "$" is used for both ends of the label.
		priceRangeTextView.text = getString(R.string.filter_more_price_range, APIVenueService.venue?.currencySymbol ?: "$", selectedLowHourlyPrice, APIVenueService.venue?.currencySymbol ?: "$", selectedHighHourlyPrice)

		//Slide
		val seekbarLayout = contentLayout.findViewById<ViewGroup>(R.id.seekbarLayout)
		// Any earlier slider is removed first, because clearing the price rebuilds this section
		// and would otherwise stack a second slider.
		seekbarLayout.removeAllViews()
		val rangeSeekBar = RangeSeekBar<Long>(lowPrice.toLong(), highPrice.toLong(), this.context)

		// With notify-while-dragging on, the listener below fires during the drag, so the label
		// and the availability load track the thumb live.
		rangeSeekBar.setNotifyWhileDragging(true)

		rangeSeekBar.selectedMinValue = selectedLowHourlyPrice.toLong()
		rangeSeekBar.selectedMaxValue = selectedHighHourlyPrice.toLong()

		seekbarLayout.addView(rangeSeekBar)

		//Slider Actions
		rangeSeekBar.setOnRangeSeekBarChangeListener { bar, minValue, maxValue ->
			selectedLowHourlyPrice = minValue.toInt()
			selectedHighHourlyPrice = maxValue.toInt()
			priceRangeTextView.text = getString(R.string.filter_more_price_range, APIVenueService.venue?.currencySymbol ?: "$", minValue, APIVenueService.venue?.currencySymbol ?: "$", maxValue)

			reloadPage()
		}

		//Cancel Layout
		priceClearButton.setOnClickListener {
			clearPrice()
		}
	}

	private fun buildTitleSearchLayout(clear:Boolean=false) {
		searchTitle = ""
		if (!clear) {
			// The field starts from the booking spec's saved title, or empty when clear is set.
			searchTitle = viewModel.getBookingSpec().searchTitle ?: ""
		}

		//Title
		val titleLayout = contentLayout.findViewById<ViewGroup>(R.id.searchTitleLayout)
		titleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_title_search)

		//Find Views
		val focusThief = contentLayout.findViewById<View>(R.id.focusThief)
		val searchTitleEditText = contentLayout.findViewById<EditText>(R.id.searchTitleEdit)
		searchTitleEditText.setText(searchTitle)
		searchTitleEditText.clearFocus()

		searchTitleEditText.addTextChangedListener(object:TextWatcher {
			override fun afterTextChanged(s: Editable?) {
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			// Each keystroke stores the text and triggers a new availability load.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				searchTitle = s?.toString() ?: ""
				reloadPage()
			}
		})

		searchTitleEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
				// Pressing Done on the keyboard hides it and moves focus to the hidden focusThief
				// view, so the field loses its cursor; other actions return false.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					imm.hideSoftInputFromWindow(searchTitleEditText.windowToken, 0)
					searchTitleEditText.clearFocus()
					focusThief.requestFocus()
					return true
				}
				return false
			}
		})

		searchTitleEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
			override fun onFocusChange(v: View, hasFocus: Boolean) {
				// The keyboard is hidden whenever this field's focus changes, whether focus is
				// gained or lost.
				val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
				imm.hideSoftInputFromWindow(searchTitleEditText.windowToken, 0)
			}
		})

		//Cancel Layout
		searchTitleClearButton.setOnClickListener {
			clearTitleSearch()
		}
	}

	private fun buildFavoriteLayout(clear:Boolean = false) {
		onlyFavorite = false
		if (!clear) {
			onlyFavorite = viewModel.getBookingSpec().onlyFavorite ?: false
		}

		//Title
		val titleLayout = contentLayout.findViewById<ViewGroup>(R.id.favoriteTitleLayout)
		titleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_favorite_title)

		//Switch Layout
		val switchLayout = contentLayout.findViewById<ViewGroup>(R.id.favoriteSwitchLayout)
		switchLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_favorite_switch_title)
		val favoriteSwitch = switchLayout.findViewById<SwitchCompat>(R.id.switchButton)

		// The switch reflects the booking spec's onlyFavorite, or off when clear is set.
		favoriteSwitch.isChecked = onlyFavorite
		favoriteSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
			onlyFavorite = isChecked
			reloadPage()
		}

		//Cancel Layout
		favoriteClearButton.setOnClickListener {
			clearOnlyFavorite()
		}
	}

	/**
	 * The clear buttons are updated before the load starts. When showResultImmediately is false,
	 * the Done button shows the progress bar with blank text until filterResult arrives.
	 */
	override fun reloadPage(showResultImmediately:Boolean) {
		showClearButtons()
		reloadListing(showResultImmediately)
		if(!showResultImmediately) {
			showLoading(true, 0)
		}
	}

	private fun reloadListing(showResultImmediately:Boolean) {
		viewModel.loadWorkspacesAvailability(selectedAmenities, selectedLowHourlyPrice, selectedHighHourlyPrice, searchTitle, onlyFavorite, showResultImmediately)
	}

	override fun filterResult(result: List<ResourceAvailability>) {
		showLoading(false, result.size)
	}

	/**
	 * While loading, the button text is emptied; doneButtonPressed reads that empty text as "still
	 * loading". Afterwards, 1 uses the singular string, 0 the no-room string and any other count
	 * the plural string.
	 */
	private fun showLoading(show: Boolean, count: Int) {
		if(show) {
			progressBar.visibility = View.VISIBLE
			doneButton.setText("")
		}
		else {
			progressBar.visibility = View.GONE
			when (count) {
				1 -> doneButton.text = getString(R.string.filter_time_show_room, count)
				0 -> doneButton.text = getString(R.string.filter_time_show_no_room)
				else -> doneButton.text = getString(R.string.filter_time_show_rooms, count)
			}
		}
	}

	/**
	 * Resets the stored values and rebuilds the chips, slider, text field and switch to match.
	 */
	private fun clearAllFilters() {
		selectedAmenities.clear()

		selectedLowHourlyPrice = lowPrice
		selectedHighHourlyPrice = highPrice
		searchTitle = ""
		onlyFavorite = false

		// Passing true makes each build method ignore the booking spec, so every section resets to
		// its default rather than the saved filters.
		buildAmenityLayout(amenities, true)
		buildPriceLayout(lowPrice, highPrice, true)
		buildTitleSearchLayout(true)
		buildFavoriteLayout(true)

		// Passing true requests results without the loading state, so the Done button is not
		// blanked.
		reloadPage(true)
	}

	private fun clearAmenities() {
		buildAmenityLayout(amenities, true)
		reloadPage()
	}

	private fun clearPrice() {
		buildPriceLayout(lowPrice, highPrice, true)
		reloadPage()
	}

	private fun clearTitleSearch() {
		buildTitleSearchLayout(true)
		reloadPage()
	}

	private fun clearOnlyFavorite() {
		buildFavoriteLayout(true)
		reloadPage()
	}

	private fun showClearButtons() {

		if(selectedAmenities.size == 0) {
			amenityClearButton.visibility = View.GONE
		} else {
			amenityClearButton.visibility = View.VISIBLE
		}

		// The price clear button appears only when either thumb is off its bound. For example,
		// with bounds 8 to 40, a selection of 8 to 30 shows it.
		if(selectedLowHourlyPrice != lowPrice || selectedHighHourlyPrice != highPrice) {
			priceClearButton.visibility = View.VISIBLE
		} else {
			priceClearButton.visibility = View.GONE
		}

		if(searchTitle.isEmpty()) {
			searchTitleClearButton.visibility = View.GONE
		} else {
			searchTitleClearButton.visibility = View.VISIBLE
		}

		if(onlyFavorite) {
			favoriteClearButton.visibility = View.VISIBLE
		} else {
			favoriteClearButton.visibility = View.GONE
		}
	}

	override fun doneButtonPressed(ignoreLoading:Boolean) {
		// Presses are ignored while the button text is blank, that is while a load is pending,
		// unless ignoreLoading is set. Nothing happens until the view model has filterInfo.
		if (doneButton.text != "" || ignoreLoading) {
			viewModel.filterInfo?.let {
				dismiss()
				// If the selection covers the whole range, the price filter is flagged as ignored.
				// For example, bounds 8 to 40 with a selection of 8 to 40 give true, while 8 to 30
				// gives false.
				val ignorePriceFilter = selectedLowHourlyPrice == lowPrice && selectedHighHourlyPrice == highPrice
				(activity as RoomListingActivity).filterMore(selectedAmenities, selectedLowHourlyPrice, selectedHighHourlyPrice, ignorePriceFilter, searchTitle, onlyFavorite)
			}
		}
	}
}
