/*
 * Shows a modal wheel picker over a list of integers and reports the chosen one to a callback.
 * newInstance packs the title, the values, a starting index and a kind id into arguments, and
 * onCreate unpacks them. onAttach picks the receiver: the target fragment if one is set, otherwise
 * the host. onCreateView builds one label per value according to the kind id and wires up the
 * wheel and the buttons. The wheel's listeners keep durationPickerSelectedIndex current, and OK
 * uses it to look up the value it passes to onReturnNumber before dismissing; Cancel dismisses
 * without calling back.
 */
package prilatia.net.optixapp.fragments.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.fragments.PlanListingFragment;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Display a dialog fragment with Ok and Cancel buttons to be selected from the caller fragment,
 * Cancel button should end the result, OK button should return the picked value
**/
public class NumberPickerDialogFragment extends DialogFragment
        implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
	private Context mContext;

	/* Dialog variables */
	private String titleText;
	/**
	 * Raw values behind the wheel; the wheel itself works on positions 0..size-1, and this list
	 * maps a position back to its value.
	 */
	private ArrayList<Integer> durationPickerIntValues;
	/**
	 * Index given at creation; it sets the wheel's starting position and is passed back to the
	 * callback unchanged.
	 */
	private int selectedIndex;
	private NumberPickerDialogInterface dialogInterface;
	private NumberPicker durationPicker;
	
	/**
	 * Position that OK reports, kept current by the scroll and value-change listeners.
	 */
	private int durationPickerSelectedIndex = 0;
	/**
	 * True while the wheel is being dragged or flung, so onValueChange can ignore the positions it
	 * passes through on the way.
	 */
	private boolean durationPickerIsScrolling = false;
	/**
	 * Chooses how labels are built in onCreateView and is echoed to the callback, so one receiver
	 * can tell several pickers apart.
	 */
	private int fragmentId = 0;
	
	public NumberPickerDialogFragment() {
	}
	
	/**
	 * Arguments go into a Bundle rather than fields so an instance the system recreates with the
	 * no-arg constructor can still read them in onCreate.
	 */
	public static NumberPickerDialogFragment newInstance(String title, ArrayList<Integer> intValues,
														 int selectedIndex, int fragmentId) {
	    //get the fragment instance
	    NumberPickerDialogFragment dialogFragment = new NumberPickerDialogFragment();
		
	    //set arguments
	    Bundle bundle = new Bundle();
	    bundle.putString("title", title);
	    bundle.putIntegerArrayList("stringList", intValues);
	    bundle.putInt("index", selectedIndex);
		bundle.putInt("fragmentId", fragmentId);
		dialogFragment.setArguments(bundle);
		
	    return dialogFragment;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = getArguments().getString("title");
		durationPickerIntValues = getArguments().getIntegerArrayList("stringList");
		selectedIndex = getArguments().getInt("index");
		// Starts the reported position at the given index, so pressing OK without touching the
		// wheel returns the value at that index.
		durationPickerSelectedIndex = this.selectedIndex;
		fragmentId = getArguments().getInt("fragmentId");
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// State 0 is idle: the wheel has settled, so its current position becomes the selection;
		// any other state marks a scroll in progress.
		if ( scrollState == 0 ) {
			if (view == durationPicker) {
				
				//stopped scrolling, get the selected value
				durationPickerSelectedIndex = view.getValue();
				durationPickerIntValues.get(durationPickerSelectedIndex).intValue();
				
				durationPickerIsScrolling = false;
			}
		} else {
			if (view == durationPicker) {
				durationPickerIsScrolling = true;
			}
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == durationPicker) {
			// Changes that arrive during a scroll are skipped; the final position is picked up
			// when onScrollStateChange reports idle.
			if ( !durationPickerIsScrolling ) {
				durationPickerSelectedIndex = newVal;
			}
		}
	}

	@Override
    public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented the
		// callback interface. If not, it throws an exception.
		mContext = activity;
		// A target fragment takes priority as receiver; without one, the host activity must
		// implement the interface or the cast throws ClassCastException.
		if(getTargetFragment() != null) {
			dialogInterface = (NumberPickerDialogInterface)getTargetFragment();
		} else {
			dialogInterface = (NumberPickerDialogInterface) activity;
		}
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
		mContext = context;

		// Same receiver choice as the Activity overload, so the callback is found whichever attach
		// overload runs.
		if(getTargetFragment() != null) {
			dialogInterface = (NumberPickerDialogInterface)getTargetFragment();
		} else {
			dialogInterface = (NumberPickerDialogInterface) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_number_picker_dialog, parent, false);
	    
	    // Here we disabled default android fragment title
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	     
	    //resolve contentView items
        TextView dialogTitleTextView = (TextView) view.findViewById(R.id.dialogTitleTextView);
        TextView dialogSubtitleTextView = (TextView) view.findViewById(R.id.dialogSubtitleTextView);
        
        // build the displayed labels according to the kind of picker (fragmentId)
        String[] durationDisplayedValues = new String[durationPickerIntValues.size()];
        // Label rules by kind id: 1 shows "Closed" for -1 and a duration string otherwise, 2 uses
        // the schedule "when" string, and 10 and 11 use the monthly and yearly strings. For
        // example, id 1 with values [-1, 3600] shows "Closed" and then a duration label for 3600.
        for (int i = 0; i < durationPickerIntValues.size(); i++) {
			if ( fragmentId == 1 ) {
				if ( durationPickerIntValues.get(i) == -1 ) {
					durationDisplayedValues[i] = "Closed";
				} else {
					durationDisplayedValues[i] = AppUtil.durationLongStringOneDigit(mContext, durationPickerIntValues.get(i));
				}
			} else if ( fragmentId == 2 ) {
				durationDisplayedValues[i] = ScheduleCreateActivity.getWhenString(this.mContext, durationPickerIntValues.get(i));
			} else if ( fragmentId == 10 ) {
				durationDisplayedValues[i] = PlanListingFragment.getWhenMonthlyString(this.mContext, durationPickerIntValues.get(i));
			} else if ( fragmentId == 11 ) {
				durationDisplayedValues[i] = PlanListingFragment.getWhenYearlyString(this.mContext, durationPickerIntValues.get(i));
			}
		}

		durationPicker = (NumberPicker) view.findViewById(R.id.durationPicker);
        durationPicker.setWrapSelectorWheel(false);
        durationPicker.setOnValueChangedListener(this);
        durationPicker.setOnScrollListener(this);
        durationPicker.setDisplayedValues(durationDisplayedValues);
        // The wheel ranges over positions, not values: 5 values give 0..4, and the labels set
        // above are what the user sees.
        durationPicker.setMaxValue(durationPickerIntValues.size() - 1);
        durationPicker.setMinValue(0);
        // Wheel opens at the passed index, which must lie inside the 0..size-1 range just set.
        durationPicker.setValue(this.selectedIndex);
		AppUtil.setNumberPickerTextColor(durationPicker, R.color.black_secondary);
		AppUtil.setDividerColor(durationPicker,
				(ColorDrawable) ResourcesCompat.getDrawable(getResources(), R.color.colorPrimary, null)
		);
		//edit the dialog's title if provided
        if(null != titleText && !titleText.isEmpty()) {
            dialogTitleTextView.setText(titleText);
        }


	    //set event listeners
	    Button cancelDialogButton = (Button) view.findViewById(R.id.dialogCancelButton);
	    cancelDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialogFragment.this.dismiss(); //this will exit the dialog
            }
        });
	    
	    
	    Button okDialogButton = (Button) view.findViewById(R.id.dialogOKButton);
	    okDialogButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// Sends the value at the last settled position together with the index given at
				// creation, then closes. For example, values [15, 30, 45] opened at index 0 and
				// scrolled to position 2 report 45 with index 0.
				dialogInterface.onReturnNumber(
						NumberPickerDialogFragment.this, durationPickerIntValues.get(durationPickerSelectedIndex),
						NumberPickerDialogFragment.this.selectedIndex, fragmentId);
	            NumberPickerDialogFragment.this.dismiss(); //this will exit the dialog
	        }
	    });
	    
	    return view;
	}
		
	public interface NumberPickerDialogInterface {
	    /**
	     * Receives the picked value, the starting index and the kind id; implemented by the target
	     * fragment or by the host activity.
	     */
	    public void onReturnNumber(NumberPickerDialogFragment dialogFragment, int durationSeconds, int selectedIndex, int fragmentId);
	}
}
