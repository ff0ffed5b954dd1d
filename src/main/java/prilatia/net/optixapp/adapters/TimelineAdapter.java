/*
 * Renders a timeline of mixed event types in one list row layout and shapes each row by the item's
 * runtime class. getView reuses a cached CellViewHolder, clears whatever the recycled cell showed
 * before, and sets the title and time. It then fills the subtitle and content area per type:
 * overlapping invitee avatars for bookings, an optional picture or video thumbnail for system
 * messages, an issue picture for reported issues, and formatted text for invoices and check-ins.
 * Video taps go out through the listener supplied at construction, and the last measured content
 * width is cached in a field shared by all rows.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.user.model.BookingTimelineItem;
import prilatia.net.optixapp.user.model.BookingTimelineItemInvitee;
import prilatia.net.optixapp.user.model.CheckinTimelineItem;
import prilatia.net.optixapp.user.model.InvoiceTimelineItem;
import prilatia.net.optixapp.user.model.ReportedIssueTimelineItem;
import prilatia.net.optixapp.user.model.SystemMessageTimelineItem;
import prilatia.net.optixapp.user.model.TimelineItem;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.CircleView;
import prilatia.net.optixapp.widgets.FixedRatioImageView;

public class TimelineAdapter extends BaseAdapter {

    /**
     * Tapping a system message's video picture calls openContent with its Android video URL.
     */
    public interface TimelineAdapterOpenContentListener {
        void openContent(String url);
    }

    private Context context;

    private List<TimelineItem> timelineItems;

    private TimelineAdapterOpenContentListener openContentCallback;

    /**
     * Holds the last nonzero measured width of a content area. Rows not yet measured use it to
     * decide how many avatars fit, and it is 0 until some row has been measured.
     */
    private int width = 0;

    public TimelineAdapter(Context context, List<TimelineItem> timelineItems, TimelineAdapterOpenContentListener openContentCallback) {
        this.context = context;
        this.timelineItems = timelineItems;
        this.openContentCallback = openContentCallback;

    }

    @Override
    public boolean isEnabled(int position) {
        // No row is selectable; the only tap handling is the click listener set on video pictures.
        return false;
    }

    @Override
    public int getCount() {
        return timelineItems.size();
    }

    @Override
    public TimelineItem getItem(int position) {
        return timelineItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell;
        CellViewHolder cellViewHolder;

        if (convertView == null) {
            cellViewHolder = new CellViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.list_item_timeline, parent, false);

            cellViewHolder.titleTextView = (TextView) cell.findViewById(R.id.titleTextView);
            cellViewHolder.subtitleTextView = (TextView) cell.findViewById(R.id.subtitleTextView);
            cellViewHolder.timeTextView = (TextView) cell.findViewById(R.id.timeTextView);
            cellViewHolder.bulletView = cell.findViewById(R.id.bulletView);
            cellViewHolder.contentLayout = (RelativeLayout) cell.findViewById(R.id.contentLayout);

            cellViewHolder.imageContainer = (CardView) cell.findViewById(R.id.imageContainer);
            cellViewHolder.pictureImageView = (FixedRatioImageView) cell.findViewById(R.id.pictureImageView);
            cellViewHolder.controlImageView = (ImageView) cell.findViewById(R.id.controlImageView);

            cell.setTag(cellViewHolder);
        } else {
            cell = convertView;
            cellViewHolder = (CellViewHolder) cell.getTag();
        }

        final TimelineItem timelineItem = getItem(position);

        cellViewHolder.titleTextView.setText(timelineItem.getTitle());


        // Items from today show a time of day; older ones show a month and day.
        if (AppUtil.isToday(context, timelineItem.getTimestamp())) {
            cellViewHolder.timeTextView.setText(AppUtil.timeString(context, AppUtil.getDayMinutes(context, timelineItem.getTimestamp())));
        } else {
            cellViewHolder.timeTextView.setText(AppUtil.dateStringMMMD(context, timelineItem.getTimestamp()));
        }

        // Recycled cells keep their earlier content, so the added avatar views, the background,
        // the picture, the play icon and the click listener are all cleared before this item is
        // bound.
        cellViewHolder.contentLayout.removeAllViews();
        cellViewHolder.contentLayout.setBackground(null);

        cellViewHolder.imageContainer.setVisibility(View.GONE);
        cellViewHolder.controlImageView.setVisibility(View.GONE);
        cellViewHolder.pictureImageView.setOnClickListener(null);

        if (timelineItem instanceof BookingTimelineItem) {

            BookingTimelineItem item = (BookingTimelineItem) timelineItem;

            String dateString = AppUtil.dateStringMMMD(context, item.getStartTimestamp());
            String startTime = AppUtil.timeString(context, AppUtil.getDayMinutes(context, item.getStartTimestamp()));
            // The end time goes through a different day-minutes helper than the start time.
            String endTime = AppUtil.timeString(context, AppUtil.getDayMinutesWithHour0As24(context, item.getEndTimestamp()));

            cellViewHolder.subtitleTextView.setText(String.format(context.getString(R.string.timelineAdapter_BookingTime), dateString, startTime, endTime));

            final int width;
            // A cell seen for the first time may not be measured yet and report 0; it then borrows
            // the width cached from an earlier cell. If none has been measured, the width is 0 and
            // two or more invitees collapse into one "+N" bubble at the left.
            int layoutWidth = cellViewHolder.contentLayout.getMeasuredWidth();
            if (layoutWidth > 0) {
                this.width = layoutWidth;
                width = layoutWidth;
            } else {
                width = this.width;
            }

            final int imageViewSize = AppUtil.dpToPixel(28);
            final int offset = AppUtil.dpToPixel(6);
            final int thickness = AppUtil.dpToPixel(2);


            // A null invitee list is treated as empty, so no avatars are added.
            List<BookingTimelineItemInvitee> invitees = item.getInvitees() == null ? Collections.<BookingTimelineItemInvitee>emptyList() : item.getInvitees();


            // Each avatar is 28dp wide and starts 22dp after the previous one (28 minus a 6dp
            // overlap).
            int offsetX = 0;
            for (int i = 0; i<invitees.size(); i++) {
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(imageViewSize, imageViewSize);

                BookingTimelineItemInvitee invitee = invitees.get(i);

                View view;

                // Switches to a "+N" bubble when another full avatar would not fit after this one
                // and this is not the final invitee. Example in dp: width 100 with 6 invitees
                // gives offsets 0, 22 and 44 (sums 50, 72, 94, all fit). At i=3, offset 66 gives
                // 116 > 100, so the bubble reads "+3" and covers invitees 3 to 5. With exactly 4
                // invitees, i=3 is the last one, so its avatar is drawn instead.
                if (((offsetX + imageViewSize - offset + imageViewSize) > width) && (i < (invitees.size()-1))) {
                    Paint setPaint = new Paint();
                    setPaint.setColor(ContextCompat.getColor(context, R.color.black_grid_line));
                    setPaint.setFlags(1);
                    Paint unsetPaint = new Paint();
                    unsetPaint.setColor(ContextCompat.getColor(context, R.color.white));
                    unsetPaint.setFlags(1);

                    // The bubble stacks a ring view and a centred count label of the same 28dp
                    // size.
                    CircleView circleView = new CircleView(context, setPaint, unsetPaint, thickness);

                    TextView numOfMorePeopleTextView = new TextView(context);
                    numOfMorePeopleTextView.setTextSize(12);
                    numOfMorePeopleTextView.setTextColor(ContextCompat.getColor(context, R.color.black_secondary));
                    numOfMorePeopleTextView.setGravity(Gravity.CENTER);
                    numOfMorePeopleTextView.setText("+" + (invitees.size()-i));
                    numOfMorePeopleTextView.setWidth(imageViewSize);
                    numOfMorePeopleTextView.setHeight(imageViewSize);

                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    relativeLayout.addView(circleView);
                    relativeLayout.addView(numOfMorePeopleTextView);

                    view = relativeLayout;

                    // Jumping the index to the end stops the loop once this pass finishes. The
                    // bubble is still positioned and added below before the loop exits.
                    i = invitees.size();

                } else {
                    CircleImageView circleImageView = new CircleImageView(context);
                    circleImageView.setBorderWidth(thickness);
                    circleImageView.setBorderColor(ContextCompat.getColor(context, R.color.white));

                    // Invitees on the default photo get a drawn initials bitmap, and any earlier
                    // load on the view is cancelled first. The others load their thumbnail with
                    // the avatar drawable as placeholder.
                    if (User.isUsingDefaultPhoto(invitee.getThumbnail())) {
                        AppUtil.cancelImage(context, circleImageView);
                        String initial = User.getInitial(invitee.getName(), invitee.getSurname(), invitee.getThumbnail());
                        circleImageView.setImageBitmap(
                                InitialAvatarImage.getBitmapFromInitial(
                                        context,
                                        initial,
                                        AppUtil.dpToPixel(40),
                                        14,
                                        R.color.white_primary,
                                        R.color.black_secondary
                                )
                        );
                    } else {
                        AppUtil.loadImage(context, circleImageView, invitee.getThumbnail(), R.drawable.sd_avatar_blue, null);
                    }

                    view = circleImageView;
                }

                // The avatar is placed by its left margin only, so later avatars draw over the
                // earlier ones by the overlap amount.
                imageLayoutParams.setMargins(offsetX, 0, 0, 0);
                view.setLayoutParams(imageLayoutParams);

                cellViewHolder.contentLayout.addView(view);
                offsetX += (imageViewSize - offset);
            }

        } else if (timelineItem instanceof SystemMessageTimelineItem) {

            final SystemMessageTimelineItem systemMessageTimelineItem = (SystemMessageTimelineItem) timelineItem;
            cellViewHolder.subtitleTextView.setText(systemMessageTimelineItem.getMessage());

            // The picture is shown only when the path is non-empty and is not the text "null" in
            // any letter case.
            if (!TextUtils.isEmpty(systemMessageTimelineItem.getImagePath()) &&
                    !"null".equalsIgnoreCase(systemMessageTimelineItem.getImagePath())) {

                cellViewHolder.imageContainer.setVisibility(View.VISIBLE);
                AppUtil.loadImage(context, cellViewHolder.pictureImageView, systemMessageTimelineItem.getImagePath(), 0, null, null);

                // Only videos get the play overlay and a tap that hands the video URL to the
                // listener.
                if (systemMessageTimelineItem.isVideo()) {
                    cellViewHolder.pictureImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContentCallback.openContent(systemMessageTimelineItem.getVideoURL_android());
                        }
                    });
                    cellViewHolder.controlImageView.setVisibility(View.VISIBLE);
                    cellViewHolder.controlImageView.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                } else {
                    cellViewHolder.controlImageView.setVisibility(View.GONE);
                }
            }

        } else if (timelineItem instanceof ReportedIssueTimelineItem) {
            ReportedIssueTimelineItem reportedIssueItem = (ReportedIssueTimelineItem) timelineItem;
            // The title is replaced by a fixed string, and the issue's own title moves to the
            // subtitle.
            cellViewHolder.titleTextView.setText(context.getString(R.string.timeline_item_issue_title));
            cellViewHolder.subtitleTextView.setText(reportedIssueItem.getTitle());
            // The picture appears only when the issue has an image with a medium size.
            if (reportedIssueItem.getImage() != null && reportedIssueItem.getImage().hasMedium()) {
                cellViewHolder.imageContainer.setVisibility(View.VISIBLE);
                AppUtil.loadImage(context, cellViewHolder.pictureImageView, reportedIssueItem.getImage().getMedium(), 0, null, null);
            }
        } else if (timelineItem instanceof InvoiceTimelineItem) {
            InvoiceTimelineItem invoiceTimelineItem = (InvoiceTimelineItem) timelineItem;
            cellViewHolder.titleTextView.setText(context.getString(R.string.timeline_item_invoice_title));
            String invoiceId = String.format(Locale.getDefault(), "# %s", invoiceTimelineItem.getInvoiceId());
            String totalString = String.format(Locale.getDefault(), "%s%s", invoiceTimelineItem.getCurrencySymbol(), invoiceTimelineItem.getTotal());
            // Example: invoice id 42, symbol "$" and total 15 give "# 42 for $15".
            cellViewHolder.subtitleTextView.setText(String.format(Locale.getDefault(), "%s for %s", invoiceId, totalString));
        } else if (timelineItem instanceof CheckinTimelineItem) {
            CheckinTimelineItem checkinTimelineItem = (CheckinTimelineItem) timelineItem;
            cellViewHolder.titleTextView.setText(checkinTimelineItem.getTitle());
            int time = AppUtil.getDayMinutes(context, checkinTimelineItem.getTimestamp());
            // The subtitle reads "location @ time", with the time taken from the check-in
            // timestamp.
            String descriptionText = String.format(Locale.getDefault(), "%s @ %s", checkinTimelineItem.getLocationName(), AppUtil.timeString(context, time));
            cellViewHolder.subtitleTextView.setText(descriptionText);
        } else {
            // Other item types clear the subtitle, so a recycled cell does not keep the previous
            // row's text.
            cellViewHolder.subtitleTextView.setText("");
        }

        return cell;
    }

    /**
     * Caches the row's child views so that recycled cells skip the findViewById lookups.
     */
    private class CellViewHolder {
        TextView titleTextView;
        TextView subtitleTextView;
        TextView timeTextView;
        View bulletView;
        RelativeLayout contentLayout;

        CardView imageContainer;
        FixedRatioImageView pictureImageView;
        ImageView controlImageView;

    }
}
