/*
 * Shows a list of venues in a RecyclerView, optionally followed by one extra add-venue row.
 * setVenues replaces the backing list and triggers a full redraw. When hasAddOption is set,
 * getItemCount and getItemViewType treat the position just past the last venue as the add row.
 * onBindViewHolder fills either that row's fixed texts or a venue's name, location subtitle and
 * logo. Every row shares one click listener, which can use getItemFromPosition to map a position
 * back to a venue, getting null for the add row.
 */
package prilatia.net.optixapp.login;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;

public final class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.VenueViewHolder> {
  /**
   * The adapter's own list of venues, and only setVenues changes it.
   */
  private final List<VenueListItem> data;
  private final Context context;
  private final LayoutInflater inflater;
  /**
   * View type for the trailing add row, while venue rows keep the superclass default type.
   */
  private final int ADD_VENUE = 1;
  private final View.OnClickListener onClickListener;
  private final boolean hasAddOption;

  VenueListAdapter(Context context, View.OnClickListener onClickListener, boolean hasAddOption) {
    this.context = context;
    this.data = new ArrayList<>();
    this.inflater = LayoutInflater.from(context);
    this.onClickListener = onClickListener;
    this.hasAddOption = hasAddOption;
  }

  /**
   * Copies the elements into the adapter's own list, so later changes to the caller's list show
   * only after another setVenues call. A null argument fails in addAll after the old data is
   * already cleared.
   */
  public void setVenues(List<VenueListItem> venues) {
    this.data.clear();
    this.data.addAll(venues);
    notifyDataSetChanged();
  }

  @Override public VenueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View venueView = inflater.inflate(R.layout.list_item_w_card_icon_title_subtitle, parent, false);
    VenueViewHolder holder = new VenueViewHolder(venueView);
    // The same listener goes on every row, add row included, so the listener alone cannot tell
    // rows apart.
    venueView.setOnClickListener(onClickListener);
    return holder;
  }

  @Override public void onBindViewHolder(final VenueViewHolder itemView, int position) {
    if (getItemViewType(position) == ADD_VENUE) {
      itemView.titleTextView.setText(context.getString(R.string.VenueListAdapter_add_title));
      itemView.subtitleTextView.setText(context.getString(R.string.VenueListAdapter_add_subtitle));
    } else {
      VenueListItem item = data.get(position);
      itemView.titleTextView.setText(item.name);

      // With no locations the subtitle is cleared, so a recycled view does not keep the
      // subtitle of an earlier row.
      if (item.locations != null && item.locations.size() > 0) {
        // Example: three locations use the first subtitle format with the count "3", while exactly
        // one location uses the second format with that location's city and country.
        if (item.locations.size() > 1) {
          itemView.subtitleTextView.setText(
              String.format(context.getString(R.string.VenueListAdapter_subtitle_1), "" + item.locations.size()));
        } else {
          itemView.subtitleTextView.setText(
              String.format(context.getString(R.string.VenueListAdapter_subtitle_2),
                  item.locations.get(0).city, item.locations.get(0).country));
        }
      } else {
        itemView.subtitleTextView.setText("");
      }

      // Initials avatar built from the venue's acronym at 56 dp, used as the icon when there is no
      // logo and as the placeholder while a logo downloads.
      BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),
          InitialAvatarImage.getBitmapFromInitial(context,
              item.getAcronym(),
              AppUtil.dpToPixel(56.0F),
              20,
              R.color.white_primary,
              R.color.black_secondary));

      if (!AppUtil.isNull(item.logoUrl)) {
        Picasso.with(context).load(item.logoUrl).placeholder(bitmapDrawable).into(itemView.iconImageView);
      } else {
        // Cancelling first keeps a logo request, started when this recycled view showed another
        // venue, from later replacing the initials.
        Picasso.with(context).cancelRequest(itemView.iconImageView);
        itemView.iconImageView.setImageDrawable(bitmapDrawable);
      }

      itemView.plusImageView.setVisibility(View.GONE);
    }
  }

  /**
   * Example: 3 venues with hasAddOption give 4 rows, with positions 0 to 2 for venues and position
   * 3 for the add row.
   */
  @Override public int getItemCount() {
    if (hasAddOption) {
      return data.size() + 1;
    } else {
      return data.size();
    }
  }

  @Override public int getItemViewType(int position) {
    if (hasAddOption && position == data.size()) {
      return ADD_VENUE;
    } else {
      return super.getItemViewType(position);
    }
  }

  /**
   * Returns null for negative positions and for the add row's position, while a position above
   * data.size() still reaches data.get and throws.
   */
  VenueListItem getItemFromPosition(int position) {
    if (position < 0 || position == data.size()) {
      return null;
    } else {
      return data.get(position);
    }
  }

  final static class VenueViewHolder extends RecyclerView.ViewHolder {
    ImageView iconImageView;
    ImageView plusImageView;
    TextView titleTextView;
    TextView subtitleTextView;

    VenueViewHolder(View itemView) {
      super(itemView);
      iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
      plusImageView = (ImageView)itemView.findViewById(R.id.plusImageView);
      titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
      subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
    }
  }
}
