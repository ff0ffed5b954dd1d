/*
 * Shows a full-size empty-state or warning panel: an icon, a title, a detail text and an optional
 * action button, inflated from one layout into this RelativeLayout. Each constructor runs init,
 * which inflates the children, caches the four views and applies the current type, NONE, so a new
 * panel starts with everything hidden. Callers then pick a MessageType through setMessageType,
 * which swaps the strings and image for that type and shows or hides the button depending on
 * whether a Runnable is passed. The cached views are shared state, so setMessageType only works
 * after init has found them.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

public class WarningMessageLayout extends RelativeLayout {
    /**
     * Holds the type last applied. It starts as NONE and is overwritten on every setMessageType
     * call, before the switch reads it.
     */
    private MessageType msgType = MessageType.NONE;
    private ImageView imageView;
    private TextView titleTextView;
    private TextView msgTextView;
    private Button actionButton;

    /**
     * NONE is the only value without its own case in setMessageType; every other value maps to a
     * title string, a detail string and an image.
     */
    public enum MessageType {
        NONE,
        ACCESS_REQUEST_SENT,
        NO_ROOMS,
        NO_DESKS,
        HISTORICAL_TIME,
        VENUE_OFF_HOUR,
        VENUE_CLOSED,
        VENUE_OFF_DAY_LIMIT,
        NO_ACTIVE_BOOKINGS,
        NO_PAST_BOOKINGS,
        SCHEDULER_ERROR,
        NO_PAID_INVOICES,
        NO_UNPAID_INVOICES,
        NO_PLAN,
        NO_SPACES_ADMIN,
        NO_SPACES,
        NO_BEACONS,
        NO_VENUE,
        NO_FEED,
        NO_FEED_CAN_POST
    }

    public WarningMessageLayout(Context context) {
        super(context);
        init(context);
    }

    public WarningMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WarningMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Order matters: the layout must be inflated into this view before findViewById can find the
     * four children, and setMessageType must come last because it writes to all of them.
     */
    private void init(Context context) {
        // Fills the parent in both directions; LayoutParams here resolves to RelativeLayout's
        // inner class, because this view extends RelativeLayout.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //set padding
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        // Horizontal padding only, with the same dimension on both sides and top and bottom left
        // at 0; getDimensionPixelOffset truncates the dimension to whole pixels, so 16.5 px
        // becomes 16.
        setPadding(padding, 0, padding, 0);
        // Inflates with this view as the root, so the layout's children are attached here
        // directly.
        inflate(context, R.layout.include_warning_message, this);

        imageView = (ImageView) findViewById(R.id.iconImageView);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        msgTextView = (TextView) findViewById(R.id.messageTextView);
        actionButton = (Button) findViewById(R.id.actionButton);

        // msgType is still NONE here, so this hides the icon and both texts and, with no Runnable,
        // the button.
        setMessageType(msgType);
    }

    /**
     * Shorthand that passes no action, so the button is always hidden after this call.
     */
    public void setMessageType(MessageType messageType) {
        setMessageType(messageType, null, null);
    }

    /**
     * Replaces the content for the given type and, independently of the type, sets up the button:
     * a non-null runnable shows it with actionText and a new click listener, and a null one hides
     * it. A null messageType throws a NullPointerException at the switch, as switching on a null
     * enum does. Texts are only rewritten in the handled cases, so NONE hides the views but leaves
     * the previous strings and image in them.
     */
    public void setMessageType(MessageType messageType, @Nullable String actionText, @Nullable Runnable runnable) {
        Resources r = getResources();
        // Stored before the switch, which reads the field rather than the parameter.
        msgType = messageType;

        switch (msgType) {
            // Every handled case follows one pattern: set the title, the detail and the image,
            // then make all three visible again, undoing an earlier NONE.
            case ACCESS_REQUEST_SENT:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_request_sent));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_request_sent_detail));
                imageView.setImageResource(R.drawable.asset_request_access);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // NO_ROOMS, NO_DESKS, HISTORICAL_TIME, VENUE_OFF_HOUR, VENUE_CLOSED and
            // SCHEDULER_ERROR share the image_closed drawable and differ only in their strings.
            case NO_ROOMS:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_room_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_room_detail));
                imageView.setImageResource(R.drawable.image_closed);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_DESKS:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_desk_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_desk_detail));
                imageView.setImageResource(R.drawable.image_closed);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case HISTORICAL_TIME:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_historic_time_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_historic_time_detail));
                imageView.setImageResource(R.drawable.image_closed);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case VENUE_OFF_HOUR:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_venue_off_hour_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_venue_off_hour_detail));
                imageView.setImageResource(R.drawable.image_closed);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case VENUE_CLOSED:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_venue_closed_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_venue_closed_detail));
                imageView.setImageResource(R.drawable.image_closed);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // Both booking cases, both invoice cases and NO_PLAN use the image_no_bookings
            // drawable.
            case NO_ACTIVE_BOOKINGS:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_active_booking_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_active_booking_detail));
                imageView.setImageResource(R.drawable.image_no_bookings);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_PAST_BOOKINGS:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_past_booking_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_no_past_booking_detail));
                imageView.setImageResource(R.drawable.image_no_bookings);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case SCHEDULER_ERROR:
                titleTextView.setText(r.getString(R.string.fullsizeMessageFragment_scheduler_load_failed_title));
                msgTextView.setText(r.getString(R.string.fullsizeMessageFragment_scheduler_load_failed_detail));
                imageView.setImageResource(R.drawable.image_closed);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // From here on, getResources() is called directly instead of the local r; both give
            // this view's same Resources.
            case NO_UNPAID_INVOICES:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_unpaid_invoices_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_unpaid_invoices_detail));
                imageView.setImageResource(R.drawable.image_no_bookings);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_PAID_INVOICES:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_paid_invoices_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_paid_invoices_detail));
                imageView.setImageResource(R.drawable.image_no_bookings);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_PLAN:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_plans_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_plans_detail));
                imageView.setImageResource(R.drawable.image_no_bookings);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // NO_SPACES and NO_SPACES_ADMIN share the title string and the image and differ only
            // in the detail text.
            case NO_SPACES:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_detail));
                imageView.setImageResource(R.drawable.asset_no_spaces);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_SPACES_ADMIN:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_location_admin_detail));
                imageView.setImageResource(R.drawable.asset_no_spaces);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_BEACONS:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_beacons_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_beacons_details));
                imageView.setImageResource(R.drawable.estimote_beacon_wire);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            case NO_VENUE:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_venue_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_venue_details));
                imageView.setImageResource(R.drawable.asset_search_placeholder);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // Reuses the VENUE_OFF_HOUR title with its own detail text, and uses the
            // asset_no_spaces image rather than image_closed.
            case VENUE_OFF_DAY_LIMIT:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_venue_off_hour_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_venue_off_day_limit_detail));
                imageView.setImageResource(R.drawable.asset_no_spaces);
                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // The feed cases also resize the icon to 127 dp wide by 113 dp high. No other case
            // sets a size, so after a feed type the icon keeps these dimensions for any type
            // applied later.
            case NO_FEED:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_detail));
                imageView.setImageResource(R.drawable.image_feed_empty);
                // The image view's existing params object is edited in place and then set back,
                // which makes the view apply the new size.
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = AppUtil.dpToPixel(113);
                params.width = AppUtil.dpToPixel(127);
                imageView.setLayoutParams(params);

                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // Same title, image and size as NO_FEED; only the detail text differs.
            case NO_FEED_CAN_POST:
                titleTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_title));
                msgTextView.setText(getResources().getString(R.string.fullsizeMessageFragment_no_feed_detail_can_post));
                imageView.setImageResource(R.drawable.image_feed_empty);
                // A second variable name is needed because params from the NO_FEED case is still
                // in scope: all cases of a switch share one block.
                ViewGroup.LayoutParams params2 = imageView.getLayoutParams();
                params2.height = AppUtil.dpToPixel(113);
                params2.width = AppUtil.dpToPixel(127);
                imageView.setLayoutParams(params2);

                imageView.setVisibility(VISIBLE);
                titleTextView.setVisibility(VISIBLE);
                msgTextView.setVisibility(VISIBLE);
                break;

            // Reached only by NONE, since every other value has a case. INVISIBLE rather than GONE
            // keeps the views' space in the RelativeLayout, so the panel does not collapse.
            default:
                imageView.setVisibility(INVISIBLE);
                titleTextView.setVisibility(INVISIBLE);
                msgTextView.setVisibility(INVISIBLE);
                break;
        }

        // The button's state depends only on runnable: a non-null runnable with a null actionText
        // still shows the button, with empty text.
        if(runnable != null){
            actionButton.setVisibility(VISIBLE);
            actionButton.setText(actionText);
            // Each call installs a fresh listener that replaces the one from an earlier call; the
            // anonymous class captures runnable, so the parameter must stay effectively final.
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    runnable.run();
                }
            });
        }
        else{
            // Hidden with INVISIBLE like the other views; the listener from an earlier call is
            // left in place.
            actionButton.setVisibility(INVISIBLE);
        }
    }
}
