/*
 * Screen that lets the user search for an address and hands the chosen one back to whoever started
 * it for a result. The search view in the action bar feeds each query change or submit into
 * AddressSearchViewModel, which geocodes the text and calls back showAddresses, showRefreshing or
 * showError on this activity. The view model is attached in onResume and detached in onPause, so
 * callbacks arrive only while the screen is in the foreground. Tapping a row looks up its Address
 * in the adapter, returns it under the "address" extra with RESULT_OK and finishes. A query passed
 * through getStartingIntent is pre-filled into the search box when the menu is built.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.utilities.OptixViewUtils;

public class AddressSearchActivity extends GenericActivity implements AddressSearchLifecycle.View
{
	public static int ADDRESS_SEARCH_ACTIVITY = 8;

	private AddressSearchViewModel viewModel;

	@Inject PrilatiaApplication app;

	private RecyclerView recyclerView;

	MultiAutoCompleteTextView textView;

	/**
	 * Builds the launch intent; the query is stored under the "query" extra, which
	 * AddressSearchViewModel.initState reads back to pre-fill the search box.
	 */
	public static Intent getStartingIntent(Context context, String query)
	{
		Intent callingIntent = new Intent(context, AddressSearchActivity.class);
		callingIntent.putExtra("query", query);

		return callingIntent;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_search);

		// Injection must run before the view model is built, because the view model's constructor
		// takes the injected application.
		getAppComponent().inject(this);
		viewModel = new AddressSearchViewModel(app);
		// Reads the "query" extra now, so getGivenQuery already has it when the options menu is
		// created later.
		viewModel.initState(getIntent());

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Toolbar setup is skipped if the layout has no toolbar view; the title set here is the
		// same string later used as the search hint.
		if(toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			toolbar.setTitle(R.string.AddressSearch_search);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setHasFixedSize(true);
		// The adapter is created once with the shared click listener; showAddresses and the click
		// listener fetch it back from the recycler view rather than keeping a field.
		AddressAdapter adapter = new AddressAdapter(this, itemClickListener);
		recyclerView.setAdapter(adapter);
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Attaching also starts the current-location lookup that sets the country used to narrow
		// every search, so that lookup reruns on each resume.
		viewModel.onViewAttached(this);
	}

	@Override protected void onPause()
	{
		super.onPause();
		// Detaching clears the view model's running searches and drops its view reference, so
		// results stop reaching a paused screen.
		viewModel.onViewDetached();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.action_menu_address_list, menu);
		MenuItem searchMenuItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

		setupSearchView(searchMenuItem, searchView);

		return true;
	}

	private void setupSearchView(MenuItem searchMenuItem, final SearchView searchView)
	{
		OptixViewUtils.removeHorizontalLineFromSearchView(searchView);

		// Styling of the search view.
		searchView.setQueryHint(getString(R.string.AddressSearch_search));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override public boolean onQueryTextSubmit(String query)
			{
				viewModel.searchAddress(query);
				// Returning false leaves the default submit handling in place; a submit after
				// typing repeats the search already started by onQueryTextChange.
				return false;
			}

			@Override public boolean onQueryTextChange(String newText)
			{
				// An empty or cleared box empties the list directly instead of geocoding an empty
				// string.
				if (newText != null && newText.length() > 0)
				{
					viewModel.searchAddress(newText);
				}
				else
				{
					showAddresses(new ArrayList<Address>());
				}

				return false;
			}
		});

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener()
		{
			@Override public boolean onMenuItemActionExpand(MenuItem item)
			{
				// This action expanded, should be default functionality.
				return true;
			}

			@Override public boolean onMenuItemActionCollapse(MenuItem item)
			{
				// Back press method is the fastest/simplest way of removing the search box.
				onBackPressed();
				// Collapsing the search box closes the whole screen through onBackPressed; no
				// result has been set, so the caller gets RESULT_CANCELED.
				return false;
			}
		});

		// Search config.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Expanded at once so the screen opens with the search box ready; the setQuery below fills
		// the box without submitting, but the change listener still fires and starts a search when
		// the given query is not empty.
		searchMenuItem.expandActionView();

		// Uses the given query automatically.
		String givenQuery = viewModel.getGivenQuery();
		searchView.setQuery(givenQuery, false);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// The up arrow takes the same path as the back key.
				onBackPressed();
				return true;
			
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Replaces the whole list; called by the view model with geocoder results and directly with an
	 * empty list when the query is cleared.
	 */
	@Override
	public void showAddresses(List<Address> addressList)
	{
		AddressAdapter adapter = (AddressAdapter) recyclerView.getAdapter();
		adapter.setAddresses(addressList);
	}

	/**
	 * Address is Parcelable, so it travels in the result intent as is; the caller reads it back
	 * under the "address" key.
	 */
	public void addressSelected(Address address)
	{
		Intent intent = new Intent();
		intent.putExtra("address", address);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void showRefreshing(boolean show, boolean isManuallyDraggedCase)
	{
		if(show)
		{
			showLoadingScreen(isManuallyDraggedCase);
		}
		else
		{
			hideLoadingScreen(isManuallyDraggedCase);
		}
	}

	@Override
	public void showError(int messageId, String subject, String body)
	{
		// The loading indicator is hidden first so an error never leaves it showing; only the body
		// text is shown, and messageId and subject are not used.
		showRefreshing(false, false);
		CharSequence subText = body;
		Toast.makeText(this, subText, Toast.LENGTH_SHORT).show();
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			// getChildAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the row is no
			// longer bound, which getItemFromPosition turns into null.
			int position = recyclerView.getChildAdapterPosition(v);
			
			AddressAdapter addressAdapter = (AddressAdapter) recyclerView.getAdapter();
			Address address = addressAdapter.getItemFromPosition(position);

			// No address at this position.
			if (address == null)
			{
				return;
			}

			// Return the selected address to the caller.
			addressSelected(address);
		}
	};

	/**
	 * Holds the single title line of a result row; the click listener is set on its root view in
	 * onCreateViewHolder.
	 */
	private static final class AddressViewHolder extends RecyclerView.ViewHolder
	{
		TextView titleTextView;

		AddressViewHolder(View itemView)
		{
			super(itemView);
			this.titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
		}
	}

	private static class FooterViewHolder extends RecyclerView.ViewHolder
	{
		TextView titleTextView;

		FooterViewHolder(View itemView)
		{
			super(itemView);

			this.titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override public void onClick(View v)
				{

				}
			});
		}
	}

	/**
	 * Inner class of the activity holding its own copy of the latest results; adapter positions
	 * map one-to-one to list indices.
	 */
	private final class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		private static final int FOOTER_CELL = 1;

		private final List<Address> data = new ArrayList<>();
		private final LayoutInflater inflater;
		private final View.OnClickListener onClickListener;

		AddressAdapter(Context context, View.OnClickListener onClickListener)
		{
			inflater = LayoutInflater.from(context);
			this.onClickListener = onClickListener;
		}

		/**
		 * Copies the given elements into its own list, so later changes to the caller's list do
		 * not alter what is shown; an empty list clears the rows.
		 */
		public void setAddresses(List<Address> addresses)
		{
			data.clear();
			data.addAll(addresses);

			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Both row kinds use the same one-line layout; only address rows get the shared click
			// listener.
			View view = inflater.inflate(R.layout.list_item_w_title, parent, false);

			if(viewType == FOOTER_CELL)
			{
				return new FooterViewHolder(view);
			}
			else
			{
				AddressViewHolder viewHolder = new AddressViewHolder(view);
				view.setOnClickListener(onClickListener);

				return viewHolder;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			if(holder instanceof FooterViewHolder)
			{
				FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
				footerViewHolder.titleTextView.setText("Add address manually");
			}
			else if(holder instanceof AddressViewHolder)
			{
				Address address = data.get(position);
				AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
				// Only the first address line is shown; the other lines and fields of the Address
				// are not displayed.
				addressViewHolder.titleTextView.setText(address.getAddressLine(0));
			}
		}

		@Override
		public int getItemCount()
		{
			return data.size();
		}

		@Override
		public int getItemViewType(int position)
		{
			return super.getItemViewType(position);
		}

		/**
		 * Returns null for a negative position such as -1; an index at or past the list size still
		 * makes ArrayList.get throw IndexOutOfBoundsException.
		 */
		private Address getItemFromPosition(int pos)
		{
			Address address = null;

			// Sanity check, a real position.
			if (pos > -1)
			{
				// Get the address.
				address = data.get(pos);
			}

			// Return the address or null.
			return address;
		}
	}
}
