/*
 * Shows a single release note from the fragment_single_release_notes layout: an icon, a title and
 * HTML text with a link, plus a button that closes the host activity. instance() creates the
 * fragment with an empty argument Bundle, and onCreateView fills in the one note through
 * addReleaseNoteItem.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class SingleReleaseNotesFragment extends Fragment {

	public static SingleReleaseNotesFragment instance() {
		Bundle args = new Bundle();
		SingleReleaseNotesFragment fragment = new SingleReleaseNotesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_single_release_notes, parent, false);

		// The detail string is HTML and contains a "Learn more" anchor, which addReleaseNoteItem
		// renders as a tappable link.
		addReleaseNoteItem(view, R.drawable.whats_new_july18, "A new and improved experience", "Your app has a fresh new look!<a href=\"https://support.example/hc/en-us/articles/360001719048-Introducing-an-enhanced-mobile-experience\">Learn more</a> about everything that’s been improved and check it out for yourself!");

		return view;
	}

	public void addReleaseNoteItem(View view, int iconRes, String title, String detail) {

		ImageView releaseNotesIcon = (ImageView) view.findViewById(R.id.release_notes_icon);
		releaseNotesIcon.setImageResource(iconRes);

		TextView releaseNotesTitle = (TextView) view.findViewById(R.id.release_notes_title);
		releaseNotesTitle.setText(title);

		TextView releaseNotesTextView = (TextView) view.findViewById(R.id.release_notes_detail);

		// LinkMovementMethod makes anchors in the Html.fromHtml text respond to taps; without it
		// the link is shown but does nothing.
		releaseNotesTextView.setMovementMethod(LinkMovementMethod.getInstance());
		releaseNotesTextView.setText(Html.fromHtml(detail));

		Button button = (Button) view.findViewById(R.id.release_notes_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity() returns null once the fragment is detached, so the check avoids a
				// NullPointerException on a late click.
				if(getActivity() != null) {
					getActivity().finish();
				}
			}
		});
	}

}
