/*
 * Shows a multi-choice list in a dialog and returns every checked string with its index to the
 * host activity. onCreate reads the arguments from newInstance and builds the SelectionListAdapter
 * that holds the checked indexes, so the checked set lasts as long as the fragment instance. Each
 * row tap toggles its index in that set, redraws, and rechecks whether OK may be pressed;
 * allowEmptyField decides whether an empty set counts as a valid answer. OK maps the indexes to
 * strings and calls onReturnSelection before dismissing, Cancel only dismisses, and hideBorder
 * toggles the dividers as the list scrolls.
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
import prilatia.net.optixapp.adapters.SelectionListAdapter;

/**
 * Display a dialog fragment with a list of values from which the caller will choose
 * any number of values.
**/

public class SelectionListDialogFragment extends DialogFragment {
	private Context mContext;

	/* Dialog variables */
	private String titleText;
	private String subtitleText;
	private ArrayList<String> valuesArrayList;
	private SelectionListDialogInterface dialogInterface;
	private EditText editText;
	private boolean singleLineMode = true;
	private int fragmentId;
	private View topBorder;
	private View bottomBorder;
	private int preLast = 0;
	/**
	 * Holds the checked indexes (selectedIndexes), which the tap handler, the OK handler and
	 * enableOkButton all read.
	 */
	private SelectionListAdapter adapter;
	/**
	 * When false, OK stays disabled while nothing is checked.
	 */
	private boolean allowEmptyField = false;
	/**
	 * Kept as a field because enableOkButton changes it after every tap.
	 */
	private Button okButton;
	
	public SelectionListDialogFragment() {
	}
	
	public static SelectionListDialogFragment newInstance(String title, String subtitle, ArrayList<String> values,
														  ArrayList<Integer> selectedIndexes, int fragmentId, boolean allowEmptyField) {
	    //get the fragment instance
	    SelectionListDialogFragment dialogFragment = new SelectionListDialogFragment();
		
	    //set arguments
	    Bundle bundle = new Bundle();
	    bundle.putString("title", title);
		bundle.putString("subtitle", subtitle);
	    bundle.putStringArrayList("stringList", values);
	    bundle.putIntegerArrayList("index", selectedIndexes);
		bundle.putInt("fragmentId", fragmentId);
		bundle.putBoolean("allow_empty_field", allowEmptyField);
		dialogFragment.setArguments(bundle);
		
	    return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = getArguments().getString("title");
		subtitleText = getArguments().getString("subtitle");
		valuesArrayList = getArguments().getStringArrayList("stringList");
		// Falls back to 0 and false when these keys are absent.
		fragmentId = getArguments().getInt("fragmentId", 0);
		allowEmptyField = getArguments().getBoolean("allow_empty_field", false);
		ArrayList<Integer> selectedIndexes = getArguments().getIntegerArrayList("index");
		// Uses mContext, which onAttach(Activity) sets; attach runs before onCreate, so the
		// context is already there.
		adapter = new SelectionListAdapter(mContext, valuesArrayList, selectedIndexes);
	}

	@Override
    public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented the
		// callback interface. If not, it throws an exception.
		mContext = activity;
    	// Only the host activity serves as receiver; it must implement
    	// SelectionListDialogInterface or the cast throws ClassCastException.
    	dialogInterface = (SelectionListDialogInterface) activity;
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
		topBorder.setVisibility(View.VISIBLE);
		bottomBorder = view.findViewById(R.id.borderBottom);
		bottomBorder.setVisibility(View.INVISIBLE);

        //prepare the LV
        final ListView lv = (ListView) view.findViewById(R.id.dialogListView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a checked row unchecks it and tapping an unchecked row checks it.
				// Integer.valueOf makes remove match by value; remove(int) would instead delete
				// the element at that position of the list.
				if (adapter.selectedIndexes.contains(position)) {
					adapter.selectedIndexes.remove(Integer.valueOf(position));
				} else {
					adapter.selectedIndexes.add(position);
				}
				adapter.notifyDataSetChanged();
				// Rechecked after every toggle, so unchecking the last row disables OK when an
				// empty answer is not allowed.
				enableOkButton(adapter.selectedIndexes.size());
			}
		});
		lv.setAdapter(adapter);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                hideBorder(firstVisibleItem + visibleItemCount, totalItemCount, firstVisibleItem);
            }
        });
        
        // Row count comes from the values list, which is also the adapter's data.
        setListViewHeightBasedOnChildren(lv, valuesArrayList.size());

        //edit the dialog's subtitle if provided
        if(null != subtitleText && !subtitleText.isEmpty()) {
            dialogSubtitleTextView.setText(subtitleText);
        } else {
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
                SelectionListDialogFragment.this.dismiss(); //this will exit the dialog
            }
        });
	    
	    
	    okButton = (Button) view.findViewById(R.id.dialogOKButton);
	    okButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				ArrayList<String> selectedValues = new ArrayList<>();
				// Strings are collected in the order of the index list, which is the initial order
				// followed by taps, not list order. For example, starting from [2] and tapping row
				// 0 gives [2, 0], so the third string is returned before the first.
				for ( int selectedIndex: adapter.selectedIndexes) {
					selectedValues.add(valuesArrayList.get(selectedIndex));
				}
				// The adapter's own index list is handed over as selectedIndexes, in the same
				// order as selectedValues.
				dialogInterface.onReturnSelection(
						SelectionListDialogFragment.this, selectedValues, adapter.selectedIndexes, fragmentId);
	            SelectionListDialogFragment.this.dismiss(); //this will exit the dialog
	        }
	    });
		// Sets the starting OK state; it must come after okButton is assigned above, since
		// enableOkButton uses it.
		enableOkButton(adapter.selectedIndexes.size());

	    return view;
	}

	/**
	 * For example, 0 checked with allowEmptyField false disables the button and dims it to 0.56
	 * alpha; 0 checked with allowEmptyField true, or any count above 0, enables it at full alpha.
	 */
	private void enableOkButton(int selectedCount) {
		if ( selectedCount <= 0 && !allowEmptyField ) {
			okButton.setEnabled(false);
			okButton.setAlpha(0.56f);
		} else {
			okButton.setEnabled(true);
			okButton.setAlpha(1);
		}
	}

	/**
	 * Unlike the single-choice dialog, reaching the end hides both borders, so a list that fits
	 * entirely shows none. With the first row at the top only the bottom border shows, and
	 * mid-list both show.
	 */
	public void hideBorder(int lastItem, int absListView, int firstItem) {
		if(lastItem == absListView){
			if(preLast!=lastItem){
				topBorder.setVisibility(View.INVISIBLE);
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
		 *  Get title of the selection list dialog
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
	
	public interface SelectionListDialogInterface {
	    /**
	     * Implemented by the host activity; receives the checked strings, their indexes in the
	     * same order, and the id given at creation.
	     */
	    public void onReturnSelection(SelectionListDialogFragment dialogFragment,
									  ArrayList<String> selectedValues, ArrayList<Integer> selectedIndexes, int fragmentId);
	}


}
