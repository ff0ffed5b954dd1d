/*
 * Works out in the background whether on-boarding is still required, and stores the opposite as
 * the "active on-boarding done" flag. start enqueues the work under JOB_ID. onHandleWork injects
 * the four repositories, builds an OnBoardingRequestManager from them, blocks for the first
 * OnBoardingAssets, checks every requirement and saves the result. Any failure along the way is
 * logged and leaves the stored flag as it was.
 */
package prilatia.net.optixapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

import timber.log.Timber;

public class ActiveOnBoardingCheckService extends JobIntentService {

  /**
   * JobIntentService requires the same job ID each time work is enqueued for this class.
   */
  static final int JOB_ID = 1010;

  @Inject
  UserRepository userRepository;

  @Inject
  VenueRepository venueRepository;

  @Inject
  PaymentRepository paymentRepository;

  @Inject
  PlansRepository plansRepository;

  public static void start(Context context) {
    enqueueWork(context, ActiveOnBoardingCheckService.class, JOB_ID, new Intent(context, ActiveOnBoardingCheckService.class));
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    // Must run before the manager is built, because the manager takes the injected repository
    // fields, which are null until this call.
    PrilatiaApplication.appComponent(this).inject(this);

    OnBoardingRequestManager onBoardingRequestManager = new OnBoardingRequestManager(
            PrilatiaApplication.instance(getApplicationContext()),
            venueRepository,
            userRepository,
            paymentRepository,
            plansRepository
    );

    try {
      // Blocks this worker thread until the first emission; an error, or a stream that completes
      // empty, throws and lands in the catch below.
      OnBoardingAssets onBoardingAssets = onBoardingRequestManager.getOnBoardingAssets().blockingFirst();
      boolean isOnBoardingRequired = OnBoardingAssets.checkAllRequirements(getApplicationContext(), onBoardingAssets, true);

      Timber.tag("optix.onboarding").i("Service - OnBoarding required: " + isOnBoardingRequired);

      // Negated: if on-boarding is required, done is stored as false, and if nothing is required,
      // it is stored as true.
      PersistenceUtil.setActiveOnBoardingDone(
              getApplicationContext(),
              !isOnBoardingRequired
      );
    } catch (Throwable t) {
      Timber.tag("optix.onboarding").i("Failed to sync on boarding status");
    }
  }
}
