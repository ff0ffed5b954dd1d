/*
 * Lists a team's members for an Android list view: admins first, then users, then an optional
 * trailing "Add User" row. The constructor builds one combined list, and that list's order decides
 * each row's type. getItemViewType maps each position to one of three layouts. getView inflates
 * the layout for that type, or reuses a recycled one, and fills in the name, the role subtitle and
 * an avatar. The activity is held only through a weak reference, and getView dereferences it for
 * inflation and image loading.
 */
package prilatia.net.optixapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;

public class TeamUserListAdapter extends BaseAdapter {
    	
	/**
	 * getView calls get() on this to inflate views and load images, so rows can only be built
	 * while the activity is still reachable.
	 */
	private WeakReference<Activity> activityWeakReference;

    /**
     * Row positions index straight into this list, so its order (admins, users, then any
     * placeholder) is the on-screen order.
     */
    private ArrayList<Participant> participantList = new ArrayList<>();

	boolean addUserMenu = false;

    public static final int TYPE_ADMIN = 0;
	public static final int TYPE_USER = 1;
	public static final int TYPE_ADD = 2;

	public TeamUserListAdapter(Activity activity, ArrayList<Participant> teamUsers, ArrayList<Participant> teamAdmin, boolean addUserMenu) {
		// Admins go first because getItemViewType gives the admin layout only to position 0,
		// whichever list that entry came from; the subtitle still comes from each participant's
		// own teamAdmin flag.
		participantList.addAll(teamAdmin);
		participantList.addAll(teamUsers);

		this.addUserMenu = addUserMenu;

		if (this.addUserMenu) {
			// The placeholder must be appended last, because getItemViewType treats the final
			// position as the add row whenever addUserMenu is set; its fields are never shown,
			// since that row gets fixed text.
			participantList.add(new Participant(0));
		}

		activityWeakReference = new WeakReference<Activity>(activity);
	}

	@Override
	public int getCount() {
		return participantList.size();
	}

	@Override
	public Object getItem(int i) {
		return participantList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are stable only while the list is unchanged.
		return i;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three TYPE_ constants 0 to 2; every value getItemViewType returns must stay
		// below this count.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is reported as TYPE_ADD only when addUserMenu is set. This check runs
		// before the position-0 check, so a one-item list with addUserMenu set also yields TYPE_ADD.
		if (addUserMenu && position == getCount()-1) return TYPE_ADD;
		if (position == 0) return TYPE_ADMIN;
		return TYPE_USER;
	}

	@Override
	public boolean isEnabled(int i) {
		return true;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Fetched for every row, but the add row never reads it.
		Participant item = participantList.get(i);

		LayoutInflater inflater = activityWeakReference.get().getLayoutInflater();

		ViewHolder holder = null;

		if (view != null) {
			// The list view hands back a recycled view of the same view type, so the tag holds a
			// holder whose fields match this type.
			holder = (ViewHolder) view.getTag();
		}
		
		if (view == null) {

			// Each branch fills only the holder fields its layout has: the add row sets
			// iconImageView and name, the other two set name, userType and imageView. The binding
			// code below reads only the fields set for its type.
			if (getItemViewType(i) == TYPE_ADD) {
				view = inflater.inflate(R.layout.list_item_w_margin_icon_title,null);
				holder = new ViewHolder();
				holder.iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
				holder.name = (TextView) view.findViewById(R.id.titleTextView);
				view.setTag(holder);

			} else if (getItemViewType(i) == TYPE_ADMIN) {
				view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, null);

				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.titleTextView);
				holder.userType = (TextView) view.findViewById(R.id.subtitleTextView);
				holder.imageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
				view.setTag(holder);
			} else {
				view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle_option, null);

				holder = new ViewHolder();

				holder.name = (TextView) view.findViewById(R.id.titleTextView);
				holder.userType = (TextView) view.findViewById(R.id.subtitleTextView);
				holder.imageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
				view.setTag(holder);
			}
		}

		if (getItemViewType(i) == TYPE_ADD) {
			// Visibility is set on every bind, so a recycled view always shows its parts.
			holder.name.setVisibility(View.VISIBLE);
			holder.iconImageView.setVisibility(View.VISIBLE);
			holder.name.setText("Add User");
			holder.iconImageView.setBackgroundResource(R.drawable.ic_add_user);
		} else {

			holder.name.setVisibility(View.VISIBLE);
			holder.userType.setVisibility(View.VISIBLE);

			holder.imageView.setVisibility(View.VISIBLE);


			// The name falls back from "first last" to the first name alone, then to the email;
			// the literal text "null" counts as missing. Example: firstname "Ana" with lastname
			// "null" shows "Ana".
			if (item.firstname != null && !item.firstname.equals("") && !item.firstname.equals("null")) {
				if (item.lastname != null && !item.lastname.equals("") && !item.lastname.equals("null")) {
					holder.name.setText(item.firstname + " " + item.lastname);
				} else {
					holder.name.setText(item.firstname);
				}
			} else {
				holder.name.setText(item.email);
			}

			if (item.teamAdmin) {
				holder.userType.setText("Administrator");
			} else {
				holder.userType.setText("User");
			}

			// Any pending load is cancelled first, so a load started for the view's earlier row
			// cannot replace the initials bitmap drawn here.
			if (User.isUsingDefaultPhoto(item.imageThumbPath)) {
				AppUtil.cancelImage(activityWeakReference.get(), holder.imageView);
				String initial = User.getInitial(item.firstname, item.lastname, item.email);
				holder.imageView.setImageBitmap(
						InitialAvatarImage.getBitmapFromInitial(
								activityWeakReference.get(),
								initial,
								AppUtil.dpToPixel(40),
								14,
								R.color.white_primary,
								R.color.black_secondary
						)
				);
			} else {
				// The avatar drawable is the placeholder while the thumbnail loads.
				AppUtil.loadImage(activityWeakReference.get(), holder.imageView, item.imageThumbPath, R.drawable.sd_avatar_blue, null);
			}
		}
		return view;
	}

	static class ViewHolder {
		ImageView iconImageView;
		TextView name;
		TextView userType;
		CircleImageView imageView;
		int type;
	}

    public void addSelectedSuggestion(ContactItem contactItem) {
    }

    public void removeSelectedSuggestion(ContactItem contactItem) {
    }




}
