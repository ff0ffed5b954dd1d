/*
 * A scheduled job that checks whether the signed-in user has any unverified card among their own
 * and their teams' cards. sync schedules it to run almost at once. onStartJob injects
 * dependencies, then finishes immediately with no user or starts getPaymentList. That merges all
 * cards, stores the unverified flag, posts an UnverifiedPaymentNotification and finishes the job.
 */
package prilatia.net.optixapp.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import io.reactivex.functions.BiFunction
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.payments.model.TeamPaymentMethod
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus

class UnverifiedPaymentService : JobService() {

    companion object {
        /**
         * Scheduling again with this id replaces any pending job with the same id.
         */
        internal var JOB_ID = 1051

        @JvmStatic fun sync(context: Context) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val builder = JobInfo.Builder(JOB_ID, ComponentName(context, UnverifiedPaymentService::class.java))
                    .setMinimumLatency(1)
                    .setOverrideDeadline(1)

            scheduler.schedule(builder.build())
        }
    }

    /**
     * Kept so the asynchronous callbacks can call jobFinished.
     */
    private var params: JobParameters? = null
    @Inject lateinit var paymentRepository: PaymentRepository
    @Inject lateinit var teamRepository: TeamRepository
    private var user: User? = null
    private val disposable = CompositeDisposable()

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        params = jobParameters
        PrilatiaApplication.appComponent(this).inject(this)
        user = APIAuthService.getAuthenticatedUser(this)
        if (user == null) {
            jobFinished(jobParameters, false)
        } else {
            getPaymentList()
        }

        // True tells JobScheduler the work may continue asynchronously; the null-user, success and
        // error paths each call jobFinished.
        return true
    }

    private fun handleErrors(t: Throwable) {
        jobFinished(params, false)
    }

    private fun getPaymentList() {
        // Each organization expands into a card lookup, and toList gathers them into one emission
        // for the zip below.
        val teamPayments =  teamRepository
                .getUserOrganizations(true)
                .flatMapIterable { it }
                .flatMap { paymentRepository.getCardsWithTeamInfo(it) }
                .toList()
                .toFlowable()

        // Combines the cards of all teams with the member's own cards
        val disposable = teamPayments.zipWith(paymentRepository.getCard(-1, user!!.memberId),
                BiFunction<List<TeamPaymentMethod>, PaymentMethodInfo, ArrayList<PaymentMethod>> {teamCards, memberCards ->
                    val allCards = ArrayList<PaymentMethod>()
                    for (teamCard in teamCards) {
                        allCards.addAll(teamCard.cards)
                    }
                    allCards.addAll(memberCards.cards)

                    allCards
                }).subscribe({ cardList ->
                    PersistenceUtil.setUnverifiedPaymentMethod(this, cardList.any { !it.isVerified })
                    RxBus.instance().send(Events.UnverifiedPaymentNotification())
                    jobFinished(params, false)
                }, {
                    t-> handleErrors(t)
                })

        this.disposable.add(disposable)
    }

    /**
     * False means the job is not rescheduled when stopped early.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        return false
    }
}
