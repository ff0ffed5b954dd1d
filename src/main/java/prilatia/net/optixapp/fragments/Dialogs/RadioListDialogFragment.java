/*
 * Shows a single-choice list in a dialog and returns the chosen string and its index to the host
 * activity. Arguments go in through newInstance and are read in onCreate. onCreateView builds a
 * RadioListAdapter that marks the current index; each row tap updates both the adapter's index and
 * the fragment's index, then redraws. Scrolling drives hideBorder, which shows or hides the top
 * and bottom divider lines depending on whether the list is at its start, at its end or in
 * between. OK sends the selection to onReturnSingleSelection and closes; Cancel only closes.
 */
package prilatia.net.optixapp.fragments.Dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.RadioListAdapter;

/**
 * Display a dialog fragment with a list of values from which the caller will choose
 * one value.
**/

public class RadioListDialogFragment extends DialogFragment {
	private Context mContext;

	/* Dialog variables */
	private String titleText;
	private String subtitleText;
	/**
	 * Row labels; selectedIndex points into this list, and -1 means nothing is chosen.
	 */
	private ArrayList<String> valuesArrayList;
	private int selectedIndex;
	private RadioListDialogInterface dialogInterface;
	private EditText editText;
	private boolean singleLineMode = true;
	private int fragmentId;
	private View topBorder;
	private View bottomBorder;
	/**
	 * Compared with lastItem in hideBorder; it holds 0, so the end-of-list branch acts whenever
	 * lastItem is nonzero.
	 */
	private int preLast = 0;
	
	public RadioListDialogFragment() {
	}
	
	/**
	 * Arguments travel in a Bundle so a recreated instance can read them again in onCreate.
	 */
	public static RadioListDialogFragment newInstance(String title, String subtitle, ArrayList<String> values,
													  int selectedIndex, int fragmentId) {
	    //get the fragment instance
	    RadioListDialogFragment dialogFragment = new RadioListDialogFragment();
		
	    //set arguments
	    Bundle bundle = new Bundle();
	    bundle.putString("title", title);
		bundle.putString("subtitle", subtitle);
	    bundle.putStringArrayList("stringList", values);
	    bundle.putInt("index", selectedIndex);
		bundle.putInt("fragmentId", fragmentId);
		dialogFragment.setArguments(bundle);
		
	    return dialogFragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		titleText = getArguments().getString("title");
		subtitleText = getArguments().getString("subtitle");
		valuesArrayList = getArguments().getStringArrayList("stringList");
		selectedIndex = getArguments().getInt("index");
		fragmentId = getArguments().getInt("fragmentId");
	}

	@Override
    public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented the
		// callback interface. If not, it throws an exception.
		mContext = activity;
    	// Only the host activity serves as receiver here; it must implement
    	// RadioListDialogInterface or the cast throws ClassCastException.
    	dialogInterface = (RadioListDialogInterface) activity;
		super.onAttach(activity);
    }

	@Override
	public void onDetach() {
		// Clear the reference to the interface object
		dialogInterface = null;
		super.onDetach();
	}

	@Override
	public void onAttach(Context context) {
		// mContext and the callback are set only in the Activity overload above.
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_radio_list_dialog, parent, false);
	    
	    // Here we disabled default android fragment title
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	     
	    //resolve contentView items
        TextView dialogTitleTextView = (TextView) view.findViewById(R.id.dialogTitleTextView);
        TextView dialogSubtitleTextView = (TextView) view.findViewById(R.id.dialogSubtitleTextView);
        
        //set up the borders around the listView
		topBorder = view.findViewById(R.id.borderTop);
		// Starting border state is the one for a list at its end; hideBorder corrects it on the
		// first onScroll call.
		topBorder.setVisibility(View.VISIBLE);
		bottomBorder = view.findViewById(R.id.borderBottom);
		bottomBorder.setVisibility(View.INVISIBLE);

        //prepare the LV
        final ListView lv = (ListView) view.findViewById(R.id.dialogListView);
		final RadioListAdapter adapter = new RadioListAdapter(mContext, valuesArrayList, selectedIndex);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both copies of the index are updated: the adapter's drives the radio marks on
				// redraw, and the fragment's is what OK reports.
				adapter.selectedIndex = position;
				selectedIndex = position;
				adapter.notifyDataSetChanged();
			}
		});
		lv.setAdapter(adapter);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the position just past the last visible row, the total row count and the
                // first visible row.
                hideBorder(firstVisibleItem + visibleItemCount, totalItemCount, firstVisibleItem);
            }
        });
        
        // Row count comes from the values list, which is also the adapter's data.
        setListViewHeightBasedOnChildren(lv, valuesArrayList.size());

        //edit the dialog's subtitle if provided
        if(null != subtitleText && !subtitleText.isEmpty()) {
            dialogSubtitleTextView.setText(subtitleText);
        } else {
        	// Without a subtitle its view is removed from the layout, so no blank line is left.
        	dialogSubtitleTextView.setVisibility(View.GONE);
        }
        
        
        //edit the dialog's title if provided
        if(null != titleText && !titleText.isEmpty()) {
            dialogTitleTextView.setText(titleText);
        }

	    //set event listeners
	    Button cancelDialogButton = (Button) view.findViewById(R.id.dialogCancelButton);
	    cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioListDialogFragment.this.dismiss(); //this will exit the dialog
            }
        });
	    
	    
	    Button okDialogButton = (Button) view.findViewById(R.id.dialogOKButton);
	    okDialogButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// With nothing chosen (-1), an empty string is returned along with index -1.
				String value = selectedIndex > -1 ? valuesArrayList.get(selectedIndex) : "";
				dialogInterface.onReturnSingleSelection(
						RadioListDialogFragment.this, value, RadioListDialogFragment.this.selectedIndex, fragmentId);
	            RadioListDialogFragment.this.dismiss(); //this will exit the dialog
	        }
	    });

		// Scrolls the list so the preselected row is in view when the dialog opens.
		lv.setSelection(selectedIndex);

	    return view;
	}

	/**
	 * With 10 rows and 5 visible: first 0 gives lastItem 5, so only the bottom border shows; first
	 * 3 gives 8, so both show; first 5 gives 10, equal to the total, so the top shows and the
	 * bottom hides. A list that fits entirely (3 rows, 3 visible) also takes the end branch.
	 */
	public void hideBorder(int lastItem, int absListView, int firstItem) {
		if(lastItem == absListView){
			if(preLast!=lastItem){
				topBorder.setVisibility(View.VISIBLE);
				bottomBorder.setVisibility(View.INVISIBLE);
			}
		} else if(firstItem == 0) {
			topBorder.setVisibility(View.INVISIBLE);
			bottomBorder.setVisibility(View.VISIBLE);
		} else {
			topBorder.setVisibility(View.VISIBLE);
			bottomBorder.setVisibility(View.VISIBLE);
		}
	}
	
	
	/***
		 *  Get title of the radio list dialog
		 * 
		 ***/
	public String getTitle() {
		return titleText != null ? titleText : "";
	}
	
	/****
	 *  Lets the ListView wrap its content when it has fewer than four items.
	 * 
	 * @param listView to be resized
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int size) {
       // With four or more rows the layout's own height is kept; requestLayout makes the new
       // params apply on the next layout pass.
       if (size < 4)
		{
			listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.requestLayout();
		}
	}
	
	public interface RadioListDialogInterface {
	    /**
	     * Implemented by the host activity; fragmentId lets one activity tell several of these
	     * dialogs apart.
	     */
	    public void onReturnSingleSelection(RadioListDialogFragment dialogFragment, String value, int selectedIndex, int fragmentId);
	}


}
