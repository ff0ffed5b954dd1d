/*
 * Builds avatar images and small avatar groups in code. getBitmapFromInitial draws text centred on
 * a square of solid colour, and both getUserAvatarListLayout overloads use it for "+N" overflow
 * chips and for people whose image is the default placeholder. Those overloads lay circles out
 * left to right with overlap, once from a booking's participants and once from a member list, and
 * share the same fitting and initials rules. getLayoutForDeskBooking stacks a label on a drawn
 * circle. getScreenViewBitmap measures and lays out a view at its wanted size, then captures it as
 * a bitmap.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.CircleView;

public class InitialAvatarImage {

    public static Bitmap getBitmapFromInitial(Context context, String strInitial, int dimension, int textSizeSp, int textColorResource, int backgroundColorResource) {
        //make new canvas, paint

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        // Text size is given in sp and turned into pixels here, so the initials scale with the
        // user's font setting.
        paint.setTextSize(AppUtil.spToPixel(textSizeSp));

        paint.setColor(ContextCompat.getColor(context, textColorResource));

        // ARGB_8888 keeps a full alpha channel, so translucent background colours come out as
        // given.
        Bitmap bitmapInitial =
                Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas =
                new Canvas(bitmapInitial);
        canvas.drawColor(ContextCompat.getColor(context, backgroundColorResource));

        //draw letter in center
        float center = dimension / 2;
        // The baseline is shifted by half of (descent + ascent) to centre the glyphs vertically,
        // since ascent is negative. With dimension 100, ascent -20 and descent 5, the baseline is
        // 50 - (-15 / 2) = 57.5. Because dimension / 2 is integer division, an odd size such as
        // 101 still gives a centre of 50.
        canvas.drawText(strInitial, center, center - ((paint.descent() + paint.ascent()) / 2), paint);

        return bitmapInitial;
    }

    public static RelativeLayout getUserAvatarListLayout(Context context, BookingInfo bookingInfo, float maxAvatarWidth, float avatarWidthDp, float rightMarginDp, float strokeWidthDp) {

        RelativeLayout rlContainer = new RelativeLayout(context);

        //convert to pixel
        int avatarWidthPx = AppUtil.dpToPixel(avatarWidthDp);
        int rightMarginPx = AppUtil.dpToPixel(rightMarginDp);
        int strokeWidthPx = AppUtil.dpToPixel(strokeWidthDp);

        int leftPaddingLast = 0;
        // Each circle is placed at leftPaddingLast, and the step between circles is avatarWidthPx
        // - rightMarginPx, so neighbours overlap by rightMarginPx. An empty participant list
        // returns an empty container.
        for (int i = 0; i < bookingInfo.participants.size(); i++) {

            RelativeLayout.LayoutParams layoutParams
                    = new RelativeLayout.LayoutParams(avatarWidthPx, avatarWidthPx);
            User user = bookingInfo.participants.get(i);
            CircleImageView circleImageView = new CircleImageView(context);
            circleImageView.setBorderWidth(strokeWidthPx);
            circleImageView.setBorderColor(ContextCompat.getColor(context.getApplicationContext(), R.color.white));
            // The chip replaces the current avatar when the next one would end past
            // maxAvatarWidth, or, when maxAvatarWidth is 0, from the fourth avatar on. The last
            // person is never replaced, since one remaining person is drawn instead of "+1". With
            // width 40, margin 10 and max 130, avatars sit at 0, 30 and 60, and at 90 the check
            // gives 90 + 30 + 40 = 160 > 130, so a chip is drawn there.
            if (((maxAvatarWidth > 0 && leftPaddingLast + avatarWidthPx - rightMarginPx + avatarWidthPx > maxAvatarWidth)
                    || (maxAvatarWidth == 0 && i >= 3)) && i < bookingInfo.participants.size() - 1) {

                //add "+x" text
                circleImageView.setImageBitmap(getBitmapFromInitial(context, "+" + (bookingInfo.participants.size() - i), avatarWidthPx, 14, R.color.white, R.color.black_secondary_solid));
                // Setting i to the list size ends the loop after this pass. It also makes the
                // crescent check below fail, so the chip stays a full circle.
                i = bookingInfo.participants.size();

            } else if (user.imagePath.contains("sd_avatar_blue.png")) {

                // Only a person whose image path contains the default placeholder file gets
                // initials: first letters of first and last name, or the email's first letter when
                // both are missing. The literal text "null" counts as missing.
                String strInitial = "";

                //if have first name, add that
                if (!(user.firstname == null || user.firstname.equals("null") || user.firstname.equals("")))
                    strInitial = strInitial + user.firstname.charAt(0);

                //if have last name, add that also
                if (!(user.lastname == null || user.lastname.equals("null") || user.lastname.equals("")))
                    strInitial = strInitial + user.lastname.charAt(0);

                //if they don't have a name, use the email
                if (strInitial.length() == 0) {
                    if (!(user.email == null || user.email.equals("null") || user.email.equals("")))
                        strInitial = strInitial + user.email.charAt(0);
                }

                circleImageView.setImageBitmap(getBitmapFromInitial(context, strInitial.toUpperCase(), avatarWidthPx, 14, R.color.white, R.color.black_secondary_solid));

            } else {
                AppUtil.loadImage(context, circleImageView, user.imagePath, R.drawable.sd_avatar_blue, null);
            }

            // Every circle except the last one drawn gets a crescent crop, leaving the overlapped
            // edge open for the next circle.
            if (i < bookingInfo.participants.size() - 1) {
                //crop right
                circleImageView.setCrescentShape();
            }

            layoutParams.setMargins(leftPaddingLast, 0, 0, 0);
            circleImageView.setLayoutParams(layoutParams);
            rlContainer.addView(circleImageView);

            // The offset always advances, including after the chip, so it holds the start of the
            // next slot.
            leftPaddingLast = leftPaddingLast + avatarWidthPx - rightMarginPx;
        }
        return rlContainer;
    }

    /**
     * Member-list form of the method above, with the same fitting, overflow chip, initials and
     * overlap rules. The name, surname, email and image come from Member getters.
     */
    public static RelativeLayout getUserAvatarListLayout(Context context, List<Member> memberList, float maxAvatarWidth, float avatarWidthDp, float rightMarginDp, float strokeWidthDp) {

        RelativeLayout rlContainer = new RelativeLayout(context);

        //convert to pixel
        int avatarWidthPx = AppUtil.dpToPixel(avatarWidthDp);
        int rightMarginPx = AppUtil.dpToPixel(rightMarginDp);
        int strokeWidthPx = AppUtil.dpToPixel(strokeWidthDp);

        int leftPaddingLast = 0;
        for (int i = 0; i < memberList.size(); i++) {

            RelativeLayout.LayoutParams layoutParams
                    = new RelativeLayout.LayoutParams(avatarWidthPx, avatarWidthPx);
            Member member = memberList.get(i);
            CircleImageView circleImageView = new CircleImageView(context);
            circleImageView.setBorderWidth(strokeWidthPx);
            circleImageView.setBorderColor(ContextCompat.getColor(context.getApplicationContext(), R.color.white));
            if (((maxAvatarWidth > 0 && leftPaddingLast + avatarWidthPx - rightMarginPx + avatarWidthPx > maxAvatarWidth)
                    || (maxAvatarWidth == 0 && i >= 3)) && i < memberList.size() - 1) {

                //add "+x" text
                circleImageView.setImageBitmap(getBitmapFromInitial(context, "+" + (memberList.size() - i), avatarWidthPx, 14, R.color.white, R.color.black_secondary_solid));
                i = memberList.size();

            } else if (member.getImageUrl().contains("sd_avatar_blue.png")) {

                String strInitial = "";

                //if have first name, add that
                if (!(member.getName() == null || member.getName().equals("null") || member.getName().equals("")))
                    strInitial = strInitial + member.getName().charAt(0);

                //if have last name, add that also
                if (!(member.getSurname() == null || member.getSurname().equals("null") || member.getSurname().equals("")))
                    strInitial = strInitial + member.getSurname().charAt(0);

                //if they don't have a name, use the email
                if (strInitial.length() == 0) {
                    if (!(member.getEmail() == null || member.getEmail().equals("null") || member.getEmail().equals("")))
                        strInitial = strInitial + member.getEmail().charAt(0);
                }

                circleImageView.setImageBitmap(getBitmapFromInitial(context, strInitial.toUpperCase(), avatarWidthPx, 14, R.color.white, R.color.black_secondary_solid));

            } else {
                AppUtil.loadImage(context, circleImageView, member.getImageUrl(), R.drawable.sd_avatar_blue, null);
            }

            if (i < memberList.size() - 1) {
                //crop right
                circleImageView.setCrescentShape();
            }

            layoutParams.setMargins(leftPaddingLast, 0, 0, 0);
            circleImageView.setLayoutParams(layoutParams);
            rlContainer.addView(circleImageView);

            leftPaddingLast = leftPaddingLast + avatarWidthPx - rightMarginPx;
        }

        return rlContainer;
    }

    public static RelativeLayout getLayoutForDeskBooking(Context context, String strText, int dimension, int radius, int textSizeSp, int colorFill, int colorStroke, int colorText, boolean booked) {

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, colorFill));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // For a booked desk, the fill paint gets a repeating bitmap shader, which paints the
        // circle with the tiled pattern instead of the solid fill colour.
        if (booked) {
            Bitmap bitmap
                    = BitmapFactory.decodeResource(context.getResources(), R.drawable.ass_bg_booked);

            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(shader);
        }

        Paint paintStroke = new Paint();
        paintStroke.setColor(ContextCompat.getColor(context, colorStroke));
        paintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
        CircleView circleView = new CircleView(context, paint, paintStroke, radius);
        TextView textView = new TextView(context);
        // setTextSize with a single argument takes sp, so no pixel conversion is needed here,
        // unlike the bitmap path.
        textView.setTextSize(textSizeSp);
        textView.setTextColor(ContextCompat.getColor(context, colorText));
        textView.setGravity(Gravity.CENTER);
        textView.setText(strText);
        textView.setWidth(dimension);
        textView.setHeight(dimension);

        RelativeLayout rlContainer = new RelativeLayout(context);
        // The text view is added after the circle, so it draws on top of it. Its width and height
        // of dimension centre the label over the circle.
        rlContainer.addView(circleView);
        rlContainer.addView(textView);
        return rlContainer;
    }

    public static Bitmap getScreenViewBitmap(Context context, View v, int colorResource) {
        v.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take whatever size it wants, so a view that has not been
        // attached can still be captured.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The background is set before the cache is built so that it shows in the capture. It
        // stays set on v after the call.
        v.setBackgroundColor(ContextCompat.getColor(context, colorResource));
        v.buildDrawingCache(true);
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return returnedBitmap;
    }
}
