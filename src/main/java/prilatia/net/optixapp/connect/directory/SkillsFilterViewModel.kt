/*
 * Feeds a skill-suggestion list and a member list to a filter screen, starting from location ids,
 * chosen skill chips and a search string read from the Bundle. Once onViewAttached subscribes to
 * the bus, every search call goes through a 400 ms debounce into a skill query, and the results
 * are filtered against the current chips. Adding or removing a chip changes the shared givenChips
 * list, rebuilds the chip layout and re-runs the empty search, so suggestions stay in step with
 * the chips. loadMembers is a separate one-shot query with its own disposable.
 */
package prilatia.net.optixapp.connect.directory

import android.os.Bundle

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class SkillsFilterViewModel(private val data: Bundle?, private val userRepository: UserRepository, private val connectRepository: ConnectRepository) : SkillsFilterLifecycle.ViewModel{
    private var view: SkillsFilterLifecycle.View? = null
    /**
     * A PublishSubject keeps no history, so any filter pushed before initiateUserSkillBus
     * subscribes is lost.
     */
    private val bus: PublishSubject<String> = PublishSubject.create()
    /**
     * A null Bundle or a missing key gives an empty list here, and this list is never reassigned.
     */
    private val ids: List<Int> = data?.getIntegerArrayList("selected_location_ids") ?: ArrayList()
    private var givenChips: ArrayList<String> = data?.getStringArrayList("current_chips") ?: ArrayList()
    /**
     * Fixed when the object is built: search(filter) does not change it, so it only affects
     * loadMembers.
     */
    private var searchString: String = data?.getString("search_string", "") ?: ""

    private val disposable = CompositeDisposable()
    /**
     * Kept apart from disposable so loadMembers can cancel its earlier request without stopping
     * the skill stream.
     */
    private val memberDisposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as SkillsFilterLifecycle.View

        initiateUserSkillBus()
        // The subscription has to exist before this push, or the first empty query would be
        // dropped.
        search("")
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun getSelectedLocationIds(): List<Int> {
        return ids
    }

    override fun getGivenChips(): ArrayList<String> {
        return givenChips
    }

    override fun clearList() {
        givenChips.clear()
    }

    override fun removeFromList(title: String) {
        // Removes every equal entry, though addToList already keeps titles unique.
        givenChips.removeAll(listOf(title))
        view?.buildFlexLayout(givenChips)
        search("")
    }

    override fun addToList(title: String) {
        // A title that is already present does nothing, so the layout is not rebuilt and no search
        // runs.
        val found = givenChips.any { it == title}
        if(!found) {
            givenChips.add(title)
            view?.buildFlexLayout(givenChips)
            search("")
        }
    }

    override fun search(filter: String) {
        bus.onNext(filter)
    }

    /**
     * Typing "a", "ab" and "abc" less than 400 ms apart gives one query, for "abc". switchMap
     * drops a query still in flight when a newer filter arrives. Repository errors are shown and
     * then replaced by an empty result, so the bus keeps running.
     */
    private fun initiateUserSkillBus() {
        disposable.add(
                bus.toFlowable(BackpressureStrategy.BUFFER)
                        .debounce(400L, TimeUnit.MILLISECONDS)
                        .switchMap { filter ->
                            userRepository.searchUserSkills(filter, false)
                                    .doOnError { view?.showErrorMessage(it) }
                                    .onErrorResumeNext(Flowable.empty())
                        }
                        .map {
                            val suggestionsList = arrayListOf<Skill>()

                            // Checks against givenChips as they are when the result arrives, not
                            // when the query was sent.
                            it.filterTo(suggestionsList) { item ->
                                !(givenChips.any { chip -> chip == item.skill })
                            }
                            suggestionsList
                        }
                        .subscribe(
                                {
                                    val list = arrayListOf<String>()
                                    it.mapTo(list) {
                                        it.skill
                                    }
                                    view?.showSuggestions(list)
                                },{
                                    view?.showErrorMessage(it) ?: throw NullPointerException()
                                }
                        )
        )
    }

    /**
     * Clearing first disposes any earlier request. The first argument is false only when both ids
     * and skills are empty.
     */
    override fun loadMembers(skills: List<String>) {
        memberDisposable.clear()
        memberDisposable.add(
                connectRepository.listMembers(ids.isNotEmpty() or skills.isNotEmpty(), false, ids, skills)
                        .map {
                            if(searchString.isNotEmpty()) {
                                // Plain contains is case-sensitive, so "ann" does not match "Ann".
                                // An empty searchString passes the list through unchanged.
                                it.filter {
                                    it.fullName.contains(searchString) || it.email.contains(searchString)
                                }
                            } else {
                                it
                            }
                        }
                        .subscribe(
                                { view?.showListOfMembers(it)},
                                { view?.showErrorMessage(it)}
                        )
        )
    }
}
