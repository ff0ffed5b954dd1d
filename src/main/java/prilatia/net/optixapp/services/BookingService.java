/*
 * Background job that clears the in-memory booking data held by the bookings repository. sync
 * enqueues the work under JOB_ID, and onHandleWork injects the repository and then invalidates it.
 */
package prilatia.net.optixapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.bookings.BookingsRepository;

public class BookingService extends JobIntentService {

  static final int JOB_ID = 1001;

  @Inject
  BookingsRepository bookingRepository;

  public static void sync(Context context) {
    enqueueWork(context, BookingService.class, JOB_ID, new Intent(context, BookingService.class));
  }

  @Override
  protected void onHandleWork(@NonNull Intent work) {
    // Injection has to come first, because bookingRepository is null until this call.
    PrilatiaApplication.appComponent(this).inject(this);
    bookingRepository.invalidateMemory();
  }

}
