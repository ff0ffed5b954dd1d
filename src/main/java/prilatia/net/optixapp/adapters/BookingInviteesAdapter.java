/*
 * Lists a booking's invitees in a ListView, grouped by invitation status, with a counted heading
 * before each non-empty group. updateParticipants copies the given list, sorts it into status
 * buckets, rebuilds a flat list of CellInfo rows and asks the view to redraw. getView then draws
 * each row as either a heading or a participant with name, avatar and an extra button. Pressing
 * that button reports the participant through EditBookingEvent, removes it from the copy and
 * rebuilds the rows. setReadOnly and setOrganizerUserId only store state, so their effect shows on
 * the next redraw.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.Participant.InvitationStatus;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;

public class BookingInviteesAdapter extends BaseAdapter
{
	public static final int SECTION = 0;
	public static final int NORMAL_CELL = 1;

	/**
	 * Flat row model built by updateParticipants. Heading rows carry a String and participant rows
	 * carry a Participant.
	 */
	private ArrayList<CellInfo> cellInfoList = new ArrayList<>();
	/**
	 * Private copy of the caller's list. Removals made in extraButtonClicked change this copy, not
	 * the list that was passed in.
	 */
	private ArrayList<Participant> participants;
	private Context context;
	private boolean readOnly = false;
	private EditBookingEvent editBookingEvent;
	/**
	 * Compared with each participant's userId to decide whether to append the organizer label. It
	 * holds Integer.MIN_VALUE until setOrganizerUserId is called.
	 */
	private int organizatorUserId = Integer.MIN_VALUE;

	public BookingInviteesAdapter(Context context, EditBookingEvent editBookingEvent, ArrayList<Participant> participants)
	{
		this.context = context;
		this.editBookingEvent = editBookingEvent;
		updateParticipants(participants);
	}

	public void setReadOnly(Boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public void setOrganizerUserId(int userId)
	{
		this.organizatorUserId = userId;
	}

	public void updateParticipants(ArrayList<Participant> participants)
	{
		// Copies the list so later removals leave the caller's list unchanged. The loop below
		// still reads the argument, so passing this same field in from extraButtonClicked iterates
		// a list that is not being replaced.
		this.participants = new ArrayList<>(participants);

		ArrayList<Participant> NEWList = new ArrayList<>();
		ArrayList<Participant> ATTENDINGList = new ArrayList<>();
		ArrayList<Participant> NOT_ATTENDINGList = new ArrayList<>();
		ArrayList<Participant> MAYBEList = new ArrayList<>();
		ArrayList<Participant> UNKNOWNList = new ArrayList<>();

		// Each participant lands in exactly one bucket. Any status other than the four named ones
		// goes to UNKNOWNList.
		for(Participant participant: participants)
		{
			if(participant.invitationStatus == InvitationStatus.NEW)
			{
				NEWList.add(participant);
			}
			else if(participant.invitationStatus == InvitationStatus.ATTENDING)
			{
				ATTENDINGList.add(participant);
			}
			else if(participant.invitationStatus == InvitationStatus.NOT_ATTENDING)
			{
				NOT_ATTENDINGList.add(participant);
			}
			else if(participant.invitationStatus == InvitationStatus.MAYBE)
			{
				MAYBEList.add(participant);
			}
			else
				UNKNOWNList.add(participant);
		}

		// Groups are appended in a fixed order: new, attending, not attending, maybe, other. Empty
		// groups get no heading. For example, 2 attending and 1 maybe give [Attending heading, p,
		// p, Maybe heading, p], so getCount returns 5.
		cellInfoList = new ArrayList<>();

		if(NEWList.size() > 0)
		{
			// The string resource serves as a format pattern and receives the group size as its
			// argument.
			String sectionTitle = String.format(context.getString(R.string.adapterEditBookingInvitees_NewInvitees), NEWList.size());
			// Every row, heading or participant, is built with selectable false. isEnabled
			// therefore rejects all rows, and only the extra button reacts to touches.
			cellInfoList.add(new CellInfo(SECTION, sectionTitle, false));
			for(Participant participant: NEWList)
			{
				CellInfo cell2 = new CellInfo(NORMAL_CELL,participant,false);
				cellInfoList.add(cell2);
			}
		}

		if(ATTENDINGList.size() > 0)
		{
			String sectionTitle = String.format(context.getString(R.string.adapterEditBookingInvitees_Attending), ATTENDINGList.size());
			cellInfoList.add(new CellInfo(SECTION, sectionTitle, false));
			for(Participant participant: ATTENDINGList)
			{
				CellInfo cell2 = new CellInfo(NORMAL_CELL,participant,false);
				cellInfoList.add(cell2);
			}
		}

		if(NOT_ATTENDINGList.size() > 0)
		{
			String sectionTitle = String.format(context.getString(R.string.adapterEditBookingInvitees_NotAttending), NOT_ATTENDINGList.size());
			cellInfoList.add(new CellInfo(SECTION, sectionTitle, false));
			for(Participant participant: NOT_ATTENDINGList)
			{
				CellInfo cell3 = new CellInfo(NORMAL_CELL,participant,false);
				cellInfoList.add(cell3);
			}
		}

		if(MAYBEList.size() > 0)
		{
			String sectionTitle = String.format(context.getString(R.string.adapterEditBookingInvitees_Maybe), MAYBEList.size());
			cellInfoList.add(new CellInfo(SECTION, sectionTitle, false));
			for(Participant participant: MAYBEList)
			{
				CellInfo cell4 = new CellInfo(NORMAL_CELL,participant,false);
				cellInfoList.add(cell4);
			}
		}

		if(UNKNOWNList.size() > 0)
		{
			String sectionTitle = String.format(context.getString(R.string.adapterEditBookingInvitees_Unknown), UNKNOWNList.size());
			cellInfoList.add(new CellInfo(SECTION, sectionTitle, false));
			for(Participant participant: UNKNOWNList)
			{
				CellInfo cell5 = new CellInfo(NORMAL_CELL,participant,false);
				cellInfoList.add(cell5);
			}
		}

		// Makes an attached ListView re-read getCount and getView after the rows are replaced.
		this.notifyDataSetChanged();
	}

	public ArrayList<Participant> getCurrentListOfParticpants()
	{
		// Returns the internal list itself, so callers see later removals made through the extra
		// button.
		if(participants == null)
			return new ArrayList<>();

		return participants;
	}

	@Override
	public int getCount()
	{
		return cellInfoList.size();
	}

	@Override
	public CellInfo getItem(int position)
	{
		return cellInfoList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final CellInfo cell = getItem(position);

		CellViewHolder viewHolder = null;
		if (convertView != null)
		{
			viewHolder = (CellViewHolder) convertView.getTag();
			// A recycled row is kept only when its holder was built for the same cell type.
			// Otherwise it is dropped and the matching layout is inflated, since heading and
			// participant rows use different layouts and holder fields.
			if(viewHolder.type != cell.type)
			{
				convertView = null;
			}
		}

		if (convertView == null)
		{
			viewHolder = new CellViewHolder();
			viewHolder.type = cell.type;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(cell.type == SECTION)
			{
				convertView = inflater.inflate(R.layout.list_section_dense_w_title, null);
				viewHolder.titleTextView = ((TextView) convertView.findViewById(R.id.titleTextView));
				viewHolder.indentationSpace = (Space) convertView.findViewById(R.id.indentationSpace);
			}
			else if(cell.type == NORMAL_CELL)
			{
				convertView = inflater.inflate(R.layout.list_item_dense_w_avatar_title_button, null);
				viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
				viewHolder.extraButton = (Button) convertView.findViewById(R.id.extra_button);
				viewHolder.titleTextView = ((TextView) convertView.findViewById(R.id.titleTextView));
				viewHolder.indentationSpace = (Space) convertView.findViewById(R.id.indentationSpace);
			}
			convertView.setTag(viewHolder);
		}

		if(cell.type == SECTION)
		{
			viewHolder.titleTextView.setText((String)cell.content);

			if(!readOnly)
				viewHolder.indentationSpace.setVisibility(View.VISIBLE);
		}
		else if(cell.type == NORMAL_CELL)
		{
			Participant participant = (Participant) cell.content;

            if(!readOnly)
				viewHolder.indentationSpace.setVisibility(View.VISIBLE);

			String organizerLabel = "";
			if(organizatorUserId == participant.userId)
				organizerLabel = context.getString(R.string.activityBookingInviteesActivity_organizer_label);

			// Shows the name when either the first or the last name is neither empty nor the
			// literal text "null". Otherwise it shows the email, e.g. when both names are empty.
			// The organizer label is appended in either case.
			if((participant.firstname.compareTo("null")!=0 && participant.firstname.compareTo("")!=0) || (participant.lastname.compareTo("null")!=0 && participant.lastname.compareTo("")!=0))
			{
				String nameText = participant.firstname + " " + participant.lastname + organizerLabel;
				viewHolder.titleTextView.setText(nameText);

			}
			else
			{
				viewHolder.titleTextView.setText(participant.email + organizerLabel);

			}

			User authUser = APIAuthService.getAuthenticatedUser(context);
			// The button is hidden in read-only mode and on the signed-in user's own row.
			// INVISIBLE keeps its space, so the row layout stays the same.
			if (readOnly || (authUser != null && participant.userId == authUser.userId))
				viewHolder.extraButton.setVisibility(View.INVISIBLE);
			else
				viewHolder.extraButton.setVisibility(View.VISIBLE);

			// A new listener is set on every bind, so a recycled button reports the row's current
			// position.
			viewHolder.extraButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					extraButtonClicked(position);
				}
			});

			// Using a rounded image
            if(User.isUsingDefaultPhoto(participant.imageThumbPath))
            {
                AppUtil.cancelImage(context, viewHolder.circleImageView);

                Bitmap avatar = InitialAvatarImage.getBitmapFromInitial(context, User.getInitial(participant.firstname, participant.lastname, participant.email), AppUtil.dpToPixel(40.0F), 14, R.color.white_primary, R.color.black_secondary);
                viewHolder.circleImageView.setImageBitmap(avatar);
            }
            else {
                AppUtil.loadImage(context, viewHolder.circleImageView, participant.imageThumbPath, R.drawable.sd_avatar_blue, null);
            }

		}

		return convertView;
	}

	private void extraButtonClicked(final int position)
	{
		// position is the index captured when the row was bound. The instanceof check skips
		// heading rows.
		CellInfo cell = cellInfoList.get(position);
		if(cell.content instanceof Participant)
        {
            // The listener is told before the removal. The rows are then rebuilt, which renumbers
            // headings and positions.
            editBookingEvent.ParticpantSelected((Participant) cell.content);
            participants.remove(cell.content);
            updateParticipants(participants);
        }
	}

	@Override
	public boolean isEnabled(int position)
	{
		CellInfo cell = cellInfoList.get(position);
		return cell.selectable;
	}

	/**
	 * Fixed row description. type picks the layout, and content is a String for headings or a
	 * Participant for rows.
	 */
	private class CellInfo
	{
		public final int type;
		public final Object content;
		public final boolean selectable;
		public CellInfo(int type, Object content, boolean selectable)
		{
			this.type = type;
			this.content = content;
			this.selectable = selectable;
		}
	}

	static class CellViewHolder
	{
		int type;
		CircleImageView circleImageView;
		TextView titleTextView;
        Button extraButton;
		Space indentationSpace;
	}

	public interface EditBookingEvent
	{
		void ParticpantSelected(Participant participant);

	}
}
