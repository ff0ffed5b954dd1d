/*
 * Shows a bottom sheet for one team member, with the member's name, role, avatar and two actions:
 * toggle administrator rights, and remove from the team. newInstance stores the name, admin flag
 * and image path as arguments, and onCreate reads them back. onCreateView builds two adapter rows
 * whose first title depends on the admin flag. The click handler uses the same flag to pick the
 * callback value, so the label and the reported action always agree. The host activity receives
 * the choice through BottomSheetDialogFragmentInterface and must implement it, since onAttach
 * casts to it.
 */
package prilatia.net.optixapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.BottomSheetAdapter;
import prilatia.net.optixapp.utilities.AppUtil;

public class EditUserBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Simple Enum to clarify what the interface callback is responding to
     */
    public enum ButtonClicked {
        DeleteButton,
        SetAdminButton,
        SetRevokeAdminButton
    }

    /**
     * Simple interface to pass back what listView item was tapped
     */
    public interface BottomSheetDialogFragmentInterface {
        /**
         * The sender lets a host tell this sheet apart from others it shows.
         */
        void onReturnButton(EditUserBottomSheetFragment sender, ButtonClicked button);
    }

    String mName;
    boolean admin;
    String imagePath;
    private EditUserBottomSheetFragment.BottomSheetDialogFragmentInterface dialogInterface;

    public EditUserBottomSheetFragment() {


    }

    /*
    Static factory method to help create our EditUserBottomSheetFragment
    */
    public static EditUserBottomSheetFragment newInstance(String name, boolean admin, String imagePath) {
        EditUserBottomSheetFragment fragment = new EditUserBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("admin", admin);
        args.putString("imagePath", imagePath);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the activity does not implement the interface. The field is
        // used without null checks when a row is tapped.
        dialogInterface = (EditUserBottomSheetFragment.BottomSheetDialogFragmentInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments from newInstance; with the bare constructor, getArguments() is null.
        mName = getArguments().getString("name");
        admin = getArguments().getBoolean("admin");
        imagePath = getArguments().getString("imagePath");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_user_methods, container, false);

        TextView nameTextView = (TextView) view.findViewById(R.id.titleTextView);
        nameTextView.setText(mName);
        TextView adminTextView = (TextView) view.findViewById(R.id.subtitleTextView);
        // Role text comes only from the admin flag: true shows "Administrator" and false shows
        // "Team member".
        if(admin) {
            adminTextView.setText("Administrator");
        }else{
            adminTextView.setText("Team member");
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.avatarImageView);

        // The stored path and the sd_avatar_blue drawable are both handed to AppUtil.loadImage for
        // the avatar view.
        AppUtil.loadImage(getContext(), imageView, imagePath, R.drawable.sd_avatar_blue, null);

        BottomSheetAdapter bottomUserAdapter = new BottomSheetAdapter(getContext());
        // BottomSheetType is an inner class, so each instance must be created through an adapter
        // instance.
        BottomSheetAdapter.BottomSheetType type = bottomUserAdapter.new BottomSheetType();
        // Row 0's label flips with the admin flag. The click handler checks the same flag for
        // position 0.
        if(admin){
            type.title = "Revoke administrator rights";
        }else{
            type.title = "Make administrator";
        }
        type.id = R.drawable.ic_add_user;
        bottomUserAdapter.addtoTypeArrayList(type);

        // A new BottomSheetType object is made for the second row instead of editing the one
        // already added.
        type = bottomUserAdapter.new BottomSheetType();
        type.title = "Remove from team";
        type.id = R.drawable.ic_delete;
        bottomUserAdapter.addtoTypeArrayList(type);

        ListView listView = (ListView) view.findViewById(R.id.bottom_user_listView);
        listView.setAdapter(bottomUserAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions are fixed by insertion order: 0 is the admin toggle and 1 is remove.
                // Any other position sends no callback and does not dismiss.
                if(position == 0) {
                    if(admin) {
                        dialogInterface.onReturnButton(EditUserBottomSheetFragment.this, ButtonClicked.SetRevokeAdminButton);
                    }else{
                        dialogInterface.onReturnButton(EditUserBottomSheetFragment.this, ButtonClicked.SetAdminButton);
                    }
                    dismiss();
                }else if (position == 1) {
                    dialogInterface.onReturnButton(EditUserBottomSheetFragment.this, ButtonClicked.DeleteButton);
                    dismiss();
                }
            }
        });

        return view;
    }
}
