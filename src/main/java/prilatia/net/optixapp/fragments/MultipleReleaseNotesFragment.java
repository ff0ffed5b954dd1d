/*
 * Shows a release-notes screen: inflates the page layout, adds one icon, title and subtitle row
 * per note into a container, and finishes the host activity when the button is tapped.
 * addReleaseNoteItem inflates a row layout, fills its three views and appends it to the container.
 * onCreateView currently calls it for a single note.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class MultipleReleaseNotesFragment extends Fragment {

    /**
     * Attaches an empty arguments Bundle; nothing is read from it.
     */
    public static MultipleReleaseNotesFragment instance() {
        Bundle bundle = new Bundle();
        MultipleReleaseNotesFragment fragment = new MultipleReleaseNotesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the default behaviour.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multiple_release_notes, container, false);

        // Daily check in
        LinearLayout itemLayout = v.findViewById(R.id.release_notes_item_layout);
        // Each call appends one row below the earlier ones, so call order sets display order.
        addReleaseNoteItem(inflater, itemLayout, R.drawable.ic_large_checkin,
                "Daily check-ins",
                "If you have a plan with daily access, check into your venue from the home screen by tapping the checkmark icon.");

        Button button = v.findViewById(R.id.release_notes_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null once the fragment is detached, so a late tap does
                // nothing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        return v;
    }

    public void addReleaseNoteItem(LayoutInflater inflater, LinearLayout containerView, @DrawableRes int drawableId, String title, String subtitle) {
        // Inflating with attachToRoot false uses the container's layout params without attaching
        // the row. The cast requires the row layout's root to be a LinearLayout.
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.list_item_w_icon_title_subtitle_bold, containerView, false);

        ImageView imageView = itemLayout.findViewById(R.id.iconImageView);
        imageView.setImageResource(drawableId);

        TextView titleView = itemLayout.findViewById(R.id.titleTextView);
        titleView.setText(title);

        TextView subtitleView = itemLayout.findViewById(R.id.subtitleTextView);
        subtitleView.setText(subtitle);

        // The row appears only after this explicit add.
        containerView.addView(itemLayout);
    }

}
