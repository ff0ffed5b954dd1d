/*
 * Runs a debounced chip-suggestion search. initState reads the already chosen chips and a search
 * type from the intent extras, then subscribes one pipeline that turns filter strings pushed
 * through search into repository queries for either user skills or team specialties. Results leave
 * out titles already in givenChips and reach the attached view as a list of suggestion strings.
 * addToList and removeFromList edit givenChips and rebuild the view's chip layout. Detaching
 * clears the subscription and drops the view reference.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent

import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.teams.model.Specialty
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class FlexSearchViewModel(private val app: PrilatiaApplication,
                          private val teamRepository: TeamRepository,
                          private val userRepository: UserRepository) : FlexSearchLifecycle.ViewModel {
    private var view: FlexSearchLifecycle.View? = null

    /**
     * Carries filter text from search into whichever pipeline initState subscribed; a
     * PublishSubject keeps no value, so filters sent before that subscription or after detach are
     * lost.
     */
    private val bus = PublishSubject.create<String>()

    /**
     * Titles already picked; both pipelines read it whenever results arrive to filter suggestions,
     * and getGivenChips returns this same list object.
     */
    private var givenChips: ArrayList<String> = ArrayList()
    // 1 searches user skills, any other value searches team specialties
    private var flexSearchType = 1
    /**
     * Holds the single search subscription created in initState; emptied on detach.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as FlexSearchLifecycle.View
    }


    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun initState(intent: Intent?) {
        // With no intent, or an intent without extras, no pipeline is subscribed, so later search
        // calls yield no suggestions.
        if (intent == null)  return
        intent.extras?.let {
            if (it.containsKey("current_chips")) givenChips = it.getStringArrayList("current_chips")
            if (it.containsKey("flex_search_type")) flexSearchType = it.getInt("flex_search_type", 1)
            // The pipeline is subscribed before the empty search below, since the subject would
            // otherwise drop that first value; the empty filter loads the initial suggestions.
            if (flexSearchType == 1) initiateUserSkillBus() else initiateTeamSpecialtyBus()
            search("")
        }
    }

    override fun getGivenChips(): ArrayList<String> {
        return givenChips
    }

    override fun getSearchType(): Int {
        return flexSearchType
    }

    override fun removeFromList(title: String) {
        // Drops every occurrence of the title; unlike addToList it does not issue a new search.
        givenChips.removeAll(listOf(title))
        view?.buildFlexLayout(givenChips)
    }

    override fun addToList(title: String) {
        if (!givenChips.contains(title)) {
            givenChips.add(title)
            view?.buildFlexLayout(givenChips)
            // Searching again with an empty filter makes the map step exclude the newly added chip
            // from the suggestions.
            search("")
        }
    }

    override fun search(filter: String) {
       bus.onNext(filter)
    }

    private fun initiateTeamSpecialtyBus() {
        // Only a filter followed by 400 ms without another is searched, so typing a, ab, abc
        // quickly queries only abc; switchMap abandons an in-flight query when a newer filter
        // arrives.
        disposable.add(bus
            .toFlowable(BackpressureStrategy.BUFFER)
            .debounce(400, TimeUnit.MILLISECONDS)
            .switchMap { teamRepository.searchTeamSpecialities(it) }
            .map {
                // givenChips is read as each result arrives, so chips added during a query are
                // still filtered out.
                val array = ArrayList<Specialty>()
                it.forEach {  specialty ->
                    if (!givenChips.contains(specialty.specialty)) array.add(specialty)
                }
                return@map array
            }
            .doOnError {
                // The error reaches the view, then retry resubscribes to the bus so later filters
                // still get searched.
                view?.showError(-999, "Error on location services", "Error occurred while searching for address")
            }
            .retry()
            .subscribe({ data ->
                val chips = ArrayList<String>()
                data.forEach {  specialty ->
                    chips.add(specialty.specialty)
                }
                view?.showSuggestions(chips)
            }, {
                view!!.showError(-999, "Error on location services", "Error occurred while searching for address")
            })
        )
    }

    private fun initiateUserSkillBus() {
        // Same pipeline as the specialty search, using user skills and their skill titles.
        disposable.add(bus
                .toFlowable(BackpressureStrategy.BUFFER)
                .debounce(400, TimeUnit.MILLISECONDS)
                .switchMap { userRepository.searchUserSkills(it) }
                .map {
                    val array = ArrayList<Skill>()
                    it.forEach { skill ->
                        if (!givenChips.contains(skill.skill)) array.add(skill)
                    }
                    return@map array
                }
                .doOnError {
                    view?.showError(-999, "Error on location services", "Error occurred while searching for address")
                }
                .retry()
                .subscribe({ data ->
                    val chips = ArrayList<String>()
                    data.forEach {  skill ->
                        chips.add(skill.skill)
                    }
                    view?.showSuggestions(chips)
                }, {
                    view!!.showError(-999, "Error on location services", "Error occurred while searching for address")
                })
        )
    }
}
