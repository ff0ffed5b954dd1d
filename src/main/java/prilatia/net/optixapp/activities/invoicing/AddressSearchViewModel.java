/*
 * Turns address search text into geocoder results for the attached view, narrowed to the country
 * the device is in. On attach it reads the last known location, reverse-geocodes it to a country
 * name and stores that in currentCountry. Each later search is pushed onto a PublishSubject whose
 * single subscriber geocodes "text, country" with the shared threading transformer and delivers
 * the list or an error to the view. A new search removes the previous one from the
 * CompositeDisposable, and detaching clears them all and nulls the view. initState must run before
 * getGivenQuery to pick up a query passed in the starting intent.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;
import prilatia.net.optixapp.utilities.rx.RxUtils;

public class AddressSearchViewModel implements AddressSearchLifecycle.ViewModel
{
	private AddressSearchLifecycle.View view;
	private PrilatiaApplication app;
	private final CompositeDisposable disposable;
	private Geocoder geocoder;
	private PublishSubject<String> bus;
	private RxLocationProvider locationProvider;
	private Disposable searchDisposable;

	/**
	 * Empty until the location lookup emits a country; a search made before then sends the text
	 * followed by ", " and nothing after it.
	 */
	private String currentCountry = "";
	private String givenQuery = "";

	@Inject public AddressSearchViewModel(PrilatiaApplication app)
	{
		this.app = app;
		disposable = new CompositeDisposable();

		locationProvider = new RxLocationProvider(app);
		geocoder = new Geocoder(app);

		initiateBus();
	}

	@Override
	public void onViewAttached(@NonNull Lifecycle.View view)
	{
		this.view = (AddressSearchLifecycle.View) view;
		getCurrentLocation();
	}

	@Override
	public void onViewDetached()
	{
		RxUtils.clear(disposable);
		view = null;
	}

	@Override
	public void initState(Intent intent)
	{
		if(intent == null)
		{
			return;
		}

		Bundle bundle = intent.getExtras();
		if(bundle == null)
		{
			return;
		}

		if(bundle.containsKey("query"))
		{
			// Only set when the key is present, so getGivenQuery otherwise keeps returning the
			// empty default.
			givenQuery = bundle.getString("query");
		}
	}

	@Override
	public String getGivenQuery()
	{
		return this.givenQuery;
	}

	@Override
	public void searchAddress(String filter)
	{
		// PublishSubject delivers to its subscriber synchronously, so the search is set up on the
		// caller's thread during this call.
		bus.onNext(filter);
	}

	private void initiateBus()
	{
		// The bus is subscribed for the whole life of this object and is never disposed. Every
		// filter starts its own search and cancels the previous one.
		bus = PublishSubject.create();
		bus.subscribe(new Consumer<String>()
		{
			@Override public void accept(@io.reactivex.annotations.NonNull String filterName) throws Exception
			{
				getSearchResults(filterName);
			}
		});
	}

	private void getSearchResults(String filterName)
	{
		// CompositeDisposable.remove also disposes the earlier search, so its results can no
		// longer reach the view once a newer query arrives.
		if(searchDisposable != null)
		{
			disposable.remove(searchDisposable);
		}

		searchDisposable = searchGoogleAddress(filterName, currentCountry)
		.compose(RxUtils.flowableWithDefaultThreading())
		.subscribe(new Consumer<List<Address>>()
		{
			@Override public void accept(@NonNull List<Address> addresses) throws Exception
			{
				view.showAddresses(addresses);
			}
		}, new Consumer<Throwable>()
		{
			@Override public void accept(Throwable throwable) throws Exception
			{
				// The error id and subject are fixed; the activity only shows the body text.
				view.showError(-999, "Error on location services", "Error occurred while searching for address");
			}
		});
		disposable.add(searchDisposable);
	}

	private Flowable<List<Address>> searchGoogleAddress(final String filter, final String country)
	{
		return Flowable.create(new FlowableOnSubscribe<List<Address>>()
		{
			@Override public void subscribe(FlowableEmitter<List<Address>> observer) throws Exception
			{
				List<Address> returnValue = new ArrayList<Address>();
				
				try
				{
					// Example: filter "Main St" with currentCountry "Canada" asks for "Main St,
					// Canada"; with no country yet it asks for "Main St, ". At most 10 matches are
					// requested.
					returnValue = geocoder.getFromLocationName(filter + ", " + country, 10);
				}
				catch (IOException e)
				{
					observer.onError(e);
				}

				// No onComplete follows, so the subscription stays in the composite until the next
				// search or a detach removes it.
				observer.onNext(returnValue);
			}
		}, BackpressureStrategy.BUFFER);
	}

	private void getCurrentLocation()
	{
		if(view != null)
		{
			// The loading indicator is shown here and hidden by whichever of onNext, onError or
			// onComplete arrives; each checks view because the screen may have detached in the
			// meantime.
			view.showRefreshing(true, false);
		}

		locationProvider.getLastKnownLocation()
		.flatMap(new Function<Location, Publisher<String>>()
		{
			@Override public Publisher<String> apply(Location location) throws Exception
			{
				return getCurrentCountry(location);
			}
		})
		.compose(RxUtils.<String>flowableWithDefaultThreading())
		.subscribeWith(new ResourceSubscriber<String>()
		{
			@Override public void onNext(String country)
			{
				if(view != null)
				{
					view.showRefreshing(false, false);
				}

				// Only the latest emitted country is kept; an empty string leaves later searches
				// without a country after the comma.
				currentCountry = country;
			}

			@Override public void onError(Throwable e)
			{
				if(view != null)
				{
					view.showRefreshing(false, false);
				}
			}

			@Override public void onComplete()
			{
				if(view != null)
				{
					view.showRefreshing(false, false);
				}
			}
		});
	}

	private Flowable<String> getCurrentCountry(final Location location)
	{
		return Flowable.create(new FlowableOnSubscribe<String>()
		{
			@Override public void subscribe(FlowableEmitter<String> observer) throws Exception
			{
				// A null location yields an empty country instead of an error.
				if(location == null)
				{
					observer.onNext("");
					return;
				}

				String country = "";
				List<Address> addresses = new ArrayList<Address>();
				try
				{
					// Only one result is requested for the device coordinates; an I/O failure also
					// gives an empty country.
					addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				}
				catch(IOException e)
				{
					observer.onNext("");
					return;
				}
				
				// The loop keeps the last address's country, which with one result requested is
				// that address's country; no results leave it empty.
				for(Address address: addresses)
				{
					country = address.getCountryName();
				}
				
				observer.onNext(country);
			}
		}, BackpressureStrategy.BUFFER);
	}

	private boolean isFilterInAddressList(List<Address> addresses, String filter)
	{
		for(Address address: addresses)
		{
			String addressLine = address.getAddressLine(0);
			if(addressLine.equals(filter))
			{
				return true;
			}
		}
		
		return false;
	}
}
