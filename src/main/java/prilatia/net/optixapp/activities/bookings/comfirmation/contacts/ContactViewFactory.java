/*
 * Builds one ContactView row for a ContactItem by inflating the invitee layout and handing it the
 * unselected and selected colors and drawables. It then fills in the name and starts the image
 * load; the icon may be set later, once a remote image request answers.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.CircleImageView;

public class ContactViewFactory {

    private Activity activity;


    public ContactViewFactory(Activity activity) {
        this.activity = activity;
    }

    public ContactView createView(ContactItem contact) {
        // The cast requires the layout's root to be a ContactView; with a null parent, the root's
        // layout_ attributes are not applied.
        ContactView contactView = (ContactView) activity.getLayoutInflater().inflate(R.layout.invitee_contact_view, null);

        contactView.setClickable(true);

        // Each setter takes the unselected value first.
        contactView.setContactViewNameTextColor(
                activity.getResources().getColor(R.color.black_secondary), // Unselected
                activity.getResources().getColor(R.color.white) // Selected
        );

        contactView.setContactViewBackgroundDrawable(
                activity.getResources().getDrawable(R.drawable.invitee_contact), // Unselected
                activity.getResources().getDrawable(R.drawable.invitee_contact_selected) // Selected
        );

        CircleImageView contactIcon = (CircleImageView) contactView.findViewById(R.id.invitee_icon);
        TextView contactName = (TextView) contactView.findViewById(R.id.invitee_name);

        // Set Contact Name text.
        contactName.setText(contact.getName());

        // Set the Contact image after getting it's local or remote image bitmap and setting it
        // To the image view.
        contact.setContactImage(activity, contactIcon);

        return contactView;
    }
}
