/*
 * Shows a bottom sheet for one payment card, with its name, subtitle and optional icon, and a list
 * of actions that depends on the card's state. newInstance packs the values into the fragment
 * arguments, and onCreate unpacks them into fields. onCreateView then builds a list of option
 * codes: 2 means validate, 1 means set default, and 0 means delete. The adapter draws its rows
 * from that list, and the click handler reads the same list back by position. The handler reports
 * the tapped action to the host activity through BottomSheetDialogFragmentInterface and dismisses
 * the sheet, so the host activity must implement that interface.
 */
package prilatia.net.optixapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.PaymentMethodsBottomSheetAdapter;

/**
 * Fragment to handle bottom sheet payment methods
 *
 */
public class EditBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Simple Enum to clarify what the interface callback is responding to
     */
    public enum ButtonClicked {
        DeleteButton,
        SetDefaultButton,
        ValidateButton
    }

    /**
     * Simple interface to pass back what listView item was tapped
     */
    public interface BottomSheetDialogFragmentInterface {
        /**
         * The sender is passed along so a host that opens more than one sheet can tell which sheet
         * answered.
         */
        void onReturnButton(EditBottomSheetFragment sender, ButtonClicked button);
    }

    String mName;
    String mSubtitle;
    /**
     * -1 is the value before onCreate runs; the image is only replaced when the id is positive.
     */
    int id = -1;
    boolean defaultCard = false;
    boolean isVerified = false;
    private BottomSheetDialogFragmentInterface dialogInterface;
    /**
     * Holds option codes, not labels. The index of each code matches the row position in the
     * ListView.
     */
    ArrayList<Integer> list = new ArrayList<>();

    public EditBottomSheetFragment() {
    }

    /*
    Static factory method to help create our EditBottomSheetFragment
    */
    public static EditBottomSheetFragment newInstance(String name, String subtitle, @DrawableRes int cardBottomId, boolean defaultCard, boolean isVerified) {
        // Values go into the arguments Bundle rather than straight into fields, so Android can
        // restore them when it recreates the fragment through the empty constructor.
        EditBottomSheetFragment fragment = new EditBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("subtitle", subtitle);
        args.putInt("id", cardBottomId);
        args.putBoolean("defaultCard", defaultCard);
        args.putBoolean("isVerified", isVerified);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement the
        // interface. Every click path calls dialogInterface without a null check.
        dialogInterface = (EditBottomSheetFragment.BottomSheetDialogFragmentInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance. With the bare constructor,
        // getArguments() returns null and this line throws.
        mName = getArguments().getString("name");
        mSubtitle = getArguments().getString("subtitle");
        id = getArguments().getInt("id");
        defaultCard = getArguments().getBoolean("defaultCard");
        this.isVerified = getArguments().getBoolean("isVerified");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_payment_methods, container, false);

        TextView nameTextView = (TextView) view.findViewById(R.id.paymentNameTextView);
        nameTextView.setText(mName);
        TextView subtitleTextView = (TextView) view.findViewById(R.id.paymentIdTextView);
        subtitleTextView.setText(mSubtitle);

        ImageView editImageView = (ImageView) view.findViewById(R.id.editImageView);


        // A zero or negative resource id leaves whatever image the layout declares.
        if (id > 0) {
            editImageView.setImageResource(id);
        }


        //Building the option list based on provided card values
        list = new ArrayList<>();

        //Only adds validate card option if it hasn't been validated
        if (!isVerified) {
            // Order of the adds sets row order. For example, an unverified card that is not the
            // default gives [2, 1, 0], and a verified default card gives just [0].
            list.add(2);
        }


        //Only add set default option for non default cards
        if (!defaultCard) {
            list.add(1);
        }

        //We still want to be able to delete default cards
        list.add(0);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The adapter gets the same list instance that the click handler reads, so rows and codes
        // stay aligned.
        listView.setAdapter(new PaymentMethodsBottomSheetAdapter(getContext(), list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // list.get returns an Integer, and comparing it with an int literal unboxes it, so
                // these checks compare values. Only one of the three can match.
                if (list.get(position) == 2) {
                    dialogInterface.onReturnButton(EditBottomSheetFragment.this, ButtonClicked.ValidateButton);
                }

                if (list.get(position) == 1) {
                    dialogInterface.onReturnButton(EditBottomSheetFragment.this, ButtonClicked.SetDefaultButton);
                }

                if (list.get(position) == 0) {
                    dialogInterface.onReturnButton(EditBottomSheetFragment.this, ButtonClicked.DeleteButton);
                }

                // Dismisses after every tap, once the callback has run.
                dismiss();
            }
        });

        return view;
    }

}
