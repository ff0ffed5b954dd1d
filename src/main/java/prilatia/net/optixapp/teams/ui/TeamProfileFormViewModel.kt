/*
 * Keeps a team profile in memory, lets the view edit its text fields and upload a logo, and sends
 * each change through TeamRepository. The team comes from the launching intent in initState. Each
 * attach creates a new CompositeDisposable that holds the repository subscriptions, and detach
 * clears it. The update calls therefore need an attach first. Every failure path goes through
 * handleErrors, which shows the error and stops the spinner.
 */
package prilatia.net.optixapp.teams.ui

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.services.ImageUploadService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PhotoUtil

class TeamProfileFormViewModel(private val app: PrilatiaApplication,
                               private val teamRepository: TeamRepository
): TeamProfileFormLifecycle.ViewModel{
  private var view: TeamProfileFormLifecycle.View? = null
  private var team: Organization? = null
  /**
   * Set only in onViewAttached, so calling updateProfileDetail, setTeamLogo or onViewDetached
   * before the first attach throws UninitializedPropertyAccessException.
   */
  private lateinit var disposable: CompositeDisposable
  private var logoUri: Uri? = null

  /**
   * Leaves team as it is when the intent, its extras or the "team" key is missing; the explicit
   * Unit branches let the expression body type-check.
   */
  override fun initState(intent: Intent?): Unit = if (intent != null) {
    intent.extras?.run {
      if (containsKey("team")) team = getParcelable("team")
    } ?: Unit
  } else Unit

  override fun onViewAttached(callback: Lifecycle.View) {
    view = callback as TeamProfileFormLifecycle.View
    disposable = CompositeDisposable()
  }

  override fun onViewDetached() {
    disposable.clear()
    view = null
  }

  override fun getTeam() = team
  override fun updateProfileDetail(specialties: List<String>, industry: String, website: String, twitter: String,
                                   about: String, headquarterCity: String) {
    // The held team is changed in place before the repository call, so it keeps the edits even if
    // the update fails; specialties are stored untrimmed.
    view?.showRefreshing(true, true)
    team!!.industry = industry.trim()
    team!!.profile = about.trim()
    team!!.website = website.trim()
    team!!.twitter = twitter.trim()
    team!!.specialties = specialties
    team!!.headquarter = headquarterCity.trim()
    // On success the spinner stops only in onComplete, because Rx never calls onComplete after
    // onError; failures stop it in handleErrors instead.
    disposable.add(teamRepository.updateTeam(team!!)
      .subscribe({}, ::handleErrors, { view?.showRefreshing(false, true)}))
  }

  override fun setTeamLogo(uri: Uri) {
    // With no view attached the call does nothing and does not even store the uri.
    val currentView = view ?: return
    currentView.showRefreshing(true, true)
    // Both callbacks read logoUri when they run, so a later setTeamLogo call changes the uri that
    // an earlier pending upload deletes.
    logoUri = uri
    try {
      // The image is downsampled to about 1280x1280 before upload; a null result skips the upload
      // and stops the spinner.
      val bitmap = PhotoUtil.decodeSampledBitmapFromUri(app, uri, 1280,1280)
      if(bitmap != null)
        disposable.add(teamRepository.setTeamLogo(team!!.organizationId, bitmap)
          .subscribe({ logo ->
            logoUri?.let(ImageUploadService::deleteImage)
            team!!.logo = logo
           }, {
            logoUri?.let(ImageUploadService::deleteImage)
            handleErrors(it)
           },
          { view?.showRefreshing(false, false)})
        )
      else currentView.showRefreshing(false, false)
    } catch (e: Exception) {
      // Any exception from decoding or subscribing ends up here and shows a generic toast.
      Toast.makeText(app, "Invalid image", Toast.LENGTH_LONG).show()
      view?.showRefreshing(false, false)
    }
  }

  /**
   * Volley errors show their own code, message and detail. Everything else, including logo upload
   * errors, gets code -999 and a profile-update message.
   */
  private fun handleErrors(t: Throwable) {
    when (t) {
      is VolleyNetworkException -> view?.apply {
        showError(t.code, t.errorMessage, t.detail)
      }
      else -> view?.showError(-999,
        "Error on updating team profile", "Error occurred while updating team profile")
    }
    view?.showRefreshing(false, false)
  }
}
