/*
 * Collects static helpers that the app's screens call directly. They cover a storage-permission
 * check, dp/sp/pixel conversion from cached display metrics, Picasso image loading with
 * placeholder and cache control, and currency and number parsing. Most of the code is time
 * handling: helpers take Unix timestamps in seconds and day-minutes (minutes since local
 * midnight), and by default resolve a TimeZone for the venue location stored in PersistenceUtil
 * through VenueSettings, with overloads that take an explicit zone instead. The formatters build
 * strings from Calendar fields and localized month and weekday resources. The rest covers
 * NumberPicker styling by reflection, screen size, card icons, query-string parsing and the app
 * label.
 */
package prilatia.net.optixapp.utilities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

public class AppUtil {

	/**
	 * Request code handed to requestPermissions; the Activity's onRequestPermissionsResult
	 * receives this same value, which is how the result is matched to this request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * One formatter shared by every caller; SimpleDateFormat keeps mutable state, so
     * dateStringEEEMMMd locks on this object for the whole format call.
     */
    private static final DateFormat formatterEEEMMMd = new SimpleDateFormat("EEE, MMM d", Locale.getDefault());
    /**
     * The Z letter formats and parses numeric RFC 822 offsets such as +1000, not a literal Z
     * suffix.
     */
    public static final DateFormat SERVER_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

	/**
	 * Gate for debug(); output is printed only while this is true.
	 */
	private static final boolean debugLog =
            !"https://app.example/api/".contains("app.example");

	/**
	 * Filled from the system resources on first use by any of the four unit converters and then
	 * reused by all of them.
	 */
	private static DisplayMetrics metrics;
	/**
	 * Built lazily by formatCurrency(String, float) and reused afterwards.
	 */
	private static NumberFormat currencyFormatter;

    @TargetApi(16)
	public static boolean checkPermission(final Context context)
	{
		int currentAPIVersion = Build.VERSION.SDK_INT;
		if(currentAPIVersion >= Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				// True once the user has refused earlier without choosing never to be asked again,
				// so an explanation is shown before the system prompt.
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle("Permission necessary");
					alertBuilder.setMessage("External storage permission is necessary");
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						@TargetApi(16)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity)context,
									new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				} else {
					ActivityCompat.requestPermissions((Activity)context,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}
				// The permission is not yet granted even after a request is issued, so callers
				// must wait for the permission callback before touching storage.
				return false;
			} else {
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * Returns a rectangle drawable whose shader is rebuilt by resize each time the drawable's
	 * bounds change. The gradient runs straight down from y = paddingTopDP to the view's current
	 * height plus paddingBottomDP plus one dp in pixels. colors and colorPositions go unchanged to
	 * LinearGradient, so they must have equal length, or positions may be null for even spacing.
	 */
	public static Drawable verticalGradientWithPadding(final View view, final float paddingTopDP, final float paddingBottomDP, final int[] colors,
														final float[] colorPositions) {
		ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {

			@Override
			public Shader resize(int width, int height) {
				// Reads view.getHeight() instead of the height argument, so the gradient follows
				// the view's laid-out size rather than the drawable's bounds; before layout the
				// height is 0.
				float heightF = view.getHeight() + paddingBottomDP + AppUtil.dpToPixel(1.0f);
				float paddingTopF = paddingTopDP;
				// REPEAT tiling restarts the gradient from its first colour beyond both ends of
				// the span.
				return new LinearGradient(0.0f, paddingTopF, 0.0f, heightF, colors, colorPositions, Shader.TileMode.REPEAT);
			}
		};
		PaintDrawable p = new PaintDrawable();
		p.setShape(new RectShape());
		p.setShaderFactory(sf);
		return p;
	}

    /**
     * Scales by densityDpi / 160 and truncates toward zero: at 480 dpi the factor is 3.0, so 10 dp
     * gives 30 px, and at 240 dpi 10.5 dp gives 15.75, returned as 15.
     */
    public static int dpToPixel(float dip) {
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        return (int) (dip * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Same scale factor as dpToPixel but without truncation, so 10.5 dp at 240 dpi stays 15.75.
     */
    public static float dpToPixelFloat(float dip) {
        if (metrics == null) {
            metrics = Resources.getSystem().getDisplayMetrics();
        }
        return dip * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

	/**
	 * Inverse of dpToPixel, also truncated: 31 px at 480 dpi gives 10.33, returned as 10.
	 */
	public static int pixelToDp(float px) {
		if (metrics == null) {
			metrics = Resources.getSystem().getDisplayMetrics();
		}
		return (int) (px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * TypedValue.applyDimension also applies the user's font scale from the metrics, so the result
	 * can differ from dpToPixel for the same number.
	 */
	public static int spToPixel(float sp) {
		if (metrics == null) {
			metrics = Resources.getSystem().getDisplayMetrics();
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
	}

	/**
	 * Returns true if the device is running Android Lollipop or above.
	 */
	public static boolean isLollipopAndAbove(){
		return android.os.Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * Returns true if the device is running Android Oreo or above.
	 */
	public static boolean isOreoAndAbove(){
		return android.os.Build.VERSION.SDK_INT >= 26;
	}

	/**
	 * Loads with caching on and no transformation.
	 */
	public static void loadImage(Context ctx, ImageView imageView, String url, int defaultImageId, Callback callback) {
		loadImage(ctx, imageView, url, defaultImageId, null, callback);
	}

	/**
	 * Loads with caching on.
	 */
	public static void loadImage(Context ctx, ImageView imageView, String url, int defaultImageId,
								 @Nullable Transformation transformation, @Nullable Callback callback) {
		loadImage(ctx, imageView, url, defaultImageId, transformation, callback, true);
	}

	/**
	 * With a non-zero defaultImageId, a null or empty url loads that resource instead of any
	 * network image, and otherwise the resource is shown as a placeholder while the url loads.
	 * With defaultImageId 0 the url is loaded bare, with no placeholder.
	 */
	public static void loadImage(Context ctx, ImageView imageView, String url, int defaultImageId,
			@Nullable Transformation transformation, @Nullable Callback callback, boolean caching) {
		RequestCreator b;
		if (defaultImageId != 0) {
			if (url == null || url.compareTo("") == 0) {
				b = Picasso.with(ctx).load(defaultImageId);
			} else {
				if (caching) {
					b = Picasso.with(ctx).load(url).placeholder(defaultImageId);
				} else {
					// With caching off, the url's entry is dropped from Picasso's memory cache
					// first, and NO_CACHE keeps the HTTP disk cache from being read, so the image
					// is fetched fresh.
					Picasso.with(ctx).invalidate(url);
					b = Picasso.with(ctx).load(url).placeholder(defaultImageId).networkPolicy(NetworkPolicy.NO_CACHE);
				}
			}
		} else {
			b = Picasso.with(ctx).load(url);
		}

		if (transformation != null) {
			// RequestCreator.transform returns the same builder, so the return value can be
			// ignored.
			b.transform(transformation);
		}

		if (callback == null) {
			b.into(imageView);
		} else {
			b.into(imageView, callback);
		}
	}

	/**
	 * Stops any pending Picasso request for the view so a late result can't land in a view that
	 * has since been reused.
	 */
	public static void cancelImage(Context ctx, ImageView imageView) {
		Picasso.with(ctx).cancelRequest(imageView);
	}

	/**
	 * Uses the device's default number locale with exactly two decimals and HALF_UP rounding, then
	 * prefixes the symbol with no space. In a US locale, "$" and 1234.5 give "$1,234.50".
	 */
	public static String formatCurrency(String currencySymbol, float value) {
		if (currencyFormatter == null) {
			currencyFormatter = NumberFormat.getInstance();
			currencyFormatter.setMinimumFractionDigits(2);
			currencyFormatter.setMaximumFractionDigits(2);
			currencyFormatter.setRoundingMode(RoundingMode.HALF_UP);
		}
		return currencySymbol + currencyFormatter.format(value);
	}

	/**
	 * Rounds to at most two decimals and parses the text back. US symbols keep the decimal
	 * separator a dot, so Float.valueOf can read it in any device locale: 3.14159 becomes "3.14",
	 * then 3.14f, and 2.5 stays "2.5". DecimalFormat's default HALF_EVEN rounding applies here,
	 * not the HALF_UP used above.
	 */
	public static float formatCurrency(float value) {
        DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        return Float.valueOf(df.format(value));
	}

    // ------------------------------------------------------------
	// Drops trailing zeros after the decimal point, and the point itself if nothing remains after it
	public static String removeAllTrailingZeros(String value) {
		// Without a dot the zeros are significant, so "100" is returned untouched; "12.500"
		// becomes "12.5", and "12.000" becomes "12." and then "12".
		if (value.indexOf(".") < 0) return value;

		value = value.replaceAll("0*$", "");// removing the last 0;
		value = value.replaceAll("\\.$", "");// remove the last ., if considered one earlier;
		return value;
	}

	// -------------------------------------------------------

	public static boolean isNull(String s) {
		// Treats null, "" and the four-letter text "null" all as missing.
		return TextUtils.isEmpty(s) || "null".equals(s);
	}

    // Empty strings are not treated as null here
    public static boolean isNullSupportEmptyString(String s){
		return (s == null || "null".equals(s));
	}

	/**
	 * Float.parseFloat trims surrounding whitespace and accepts forms such as "1e3" and "NaN", so
	 * those all count as parsable.
	 */
	public static boolean isNumberParsableFloat(String value){
		try {
			Float.parseFloat(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Integer.parseInt rejects decimals, whitespace and values outside the int range, so "12.0", "
	 * 5" and "3000000000" all give false; null also gives false, since parseInt reports it as a
	 * NumberFormatException.
	 */
	public static boolean isNumberParsableInt(String value){
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

    /**
     * Returns -1 when parsing fails, so a caller can't tell failure apart from the text "-1".
     */
    public static int parseStringToInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
	// ------------------------------------------------------

	public synchronized static Calendar getCalendarInstance(Context context)
	{
        return Calendar.getInstance(getVenueTimezone(context));
	}

	public synchronized static Calendar getCalendarInstance(TimeZone timeZone){
		return Calendar.getInstance(timeZone);
	}

	/**
	 * Looks up the zone VenueSettings holds for the location id that PersistenceUtil has stored as
	 * selected.
	 */
	public static TimeZone getVenueTimezone(Context context) {
        return VenueSettings.with(context).getLocationTimezone(PersistenceUtil.getSelectedVenueLocationId(context));
    }

	public static TimeZone getVenueTimezone(Context context, VenueLocation location) {
		// A null location falls back to the stored selection.
		if (location == null) return getVenueTimezone(context);
		return VenueSettings.with(context).getLocationTimezone(location.locationId);
	}
    
	// Calendar on the timestamp's day at the given minute of day, in the venue time zone
	public static Calendar getCalendarInstance(Context context, int utcTimestamp, int dayMinute)
	{
		return getCalendarInstance(context, utcTimestamp, dayMinute, getVenueTimezone(context));
	}

	/**
	 * Takes the calendar date of the timestamp as seen in the given zone, then replaces the time
	 * of day with the day-minute. The seconds are multiplied by 1000L so the millisecond value is
	 * computed in long and can't overflow int. Example: dayMinute 570 sets 09:30:00.000 on that
	 * date. 1440 sets HOUR_OF_DAY to 24, which the lenient Calendar rolls to 00:00 of the next
	 * day.
	 */
	public static Calendar getCalendarInstance(Context context, int utcTimestamp, int dayMinute, TimeZone timeZone)
    {
		Calendar cal = getCalendarInstance(timeZone);
        cal.setTimeInMillis(utcTimestamp * 1000L);
		cal.set(Calendar.HOUR_OF_DAY, dayMinute / 60);
		cal.set(Calendar.MINUTE, dayMinute % 60);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

	/**
	 * Rounds up to the next 15-minute boundary: 1000 s is 16.67 min, that is 1.11 quarters, ceil
	 * gives 2, and 2 * 15 * 60 = 1800. An exact multiple of 900 is returned unchanged.
	 */
	public static int roundUpUnixTimestamp(int timestamp) {
		return (int) Math.ceil((timestamp / 60.0) / 15.0) * 15 * 60;
	}

	/**
	 * Splits a day-minute into hour and minute and fills the 24-hour or AM/PM resource pattern
	 * according to the device clock setting. Example: 785 gives hour 13 and minute 5, shown in
	 * 12-hour mode as 1:05 PM.
	 */
	public static String timeString(Context context, int dayMinute)
	{
		int hourOfDay = (int) Math.floor(dayMinute / 60);
		int minute = dayMinute - (hourOfDay*60);

		if(android.text.format.DateFormat.is24HourFormat(context)){
			return String.format(context.getString(R.string.time24), hourOfDay, minute);
		}

		boolean am = false;
		// Midnight reads as 12 AM on a 12-hour clock.
		if(hourOfDay == 0){
			am = true;
			hourOfDay = 12;
		}
		else if(hourOfDay < 12)  {
			am = true;
		}
		else if(hourOfDay == 12){
			am = false;
		}
        else {
            hourOfDay -= 12;
            // Day-minute 1440 (end of day) would become 12:00 PM, which reads as noon, so it is
            // shown as 11:59 PM instead.
            if (hourOfDay == 12 && minute == 0) {
                hourOfDay = 11;
                minute = 59;
            }
        }

        if (am) {
            return String.format(context.getString(R.string.timeAM), hourOfDay, minute);
		} else {
            return String.format(context.getString(R.string.timePM), hourOfDay, minute);
		}
	}

	/**
	 * Negative durations mean no limit and show the "any" text. Under 60 they show as minutes,
	 * otherwise as hours and minutes: 135 gives 2 and 15.
	 */
	public static String durationString(Context context, int duration)
	{
        if (duration < 0) {
            return context.getString(R.string.duration_Any);
		} else if (duration < 60) {
			return String.format(context.getString(R.string.duration_xMin), duration);
		} else {
			return String.format(context.getString(R.string.duration_xH_yM), duration / 60, duration % 60);
		}
	}

    /**
     * Whole hours drop the minute part: 120 uses the hours-only pattern with 2, and 135 uses the
     * hours-and-minutes pattern with 2 and 15.
     */
    public static String durationToMidString(Context context, int duration)
    {
		if (duration < 60) {
			return String.format(context.getString(R.string.duration_xMin), duration);
        } else {
            int spareMinute = duration % 60;
			if (spareMinute == 0) {
				return String.format(context.getString(R.string.duration_xHr), duration / 60);
			}
            return String.format(context.getString(R.string.duration_xHr_yM), duration / 60, spareMinute);
        }
    }

	public static String durationToMidStringMaxTo2Hr(Context context, int duration)
	{
		// Anything longer than two hours is capped at the "2 plus" text; exactly 120 still shows
		// as 2 hours.
		if (duration > 120) {
			return String.format(context.getString(R.string.duration_xHrPlus), 2);
		}
		if (duration < 60) {
			return String.format(context.getString(R.string.duration_xMin), duration);
		} else {
			int spareMinute = duration % 60;
			if (spareMinute == 0) {
				return String.format(context.getString(R.string.duration_xHr), duration / 60);
			}
			return String.format(context.getString(R.string.duration_xHr_yM), duration / 60, spareMinute);
		}
	}

    /**
     * Negative durations show as 0 minutes. Exactly 60 and 61 to 119 use the single-hour patterns,
     * and 120 and above use the plural ones: 90 gives 1 and 30, and 180 gives 3.
     */
    public static String durationLongString(Context context, int duration)
    {
		if (duration < 0) {
			return String.format(context.getString(R.string.duration_xMin), 0);
		} else if (duration < 60) {
			return String.format(context.getString(R.string.duration_xMin), duration);
        } else if (duration == 60) {
			return String.format(context.getString(R.string.duration_xHr), 1);
        } else if (duration < 120) {
			return String.format(context.getString(R.string.duration_xHr_yMin), 1, duration - 60);
        } else {
            int spareMinute = duration % 60;
			if (spareMinute == 0) {
                return String.format(context.getString(R.string.duration_xHrs), duration/60);
            }
            return String.format(context.getString(R.string.duration_xHrs_yMin), duration / 60, spareMinute);
        }
    }

	/**
	 * Same bands as durationLongString, except that negative input returns the fixed English
	 * "Closed" and whole hours still print a zero minute part, so 60 gives 1 and 0.
	 */
	public static String durationLongStringOneDigit(Context context, int duration)
	{
		if (duration < 0) {
			return "Closed";
		} else if (duration < 60) {
			return String.format(context.getString(R.string.duration_xMin), duration);
		} else if (duration == 60) {
			return String.format(context.getString(R.string.duration_xHr_yMin), 1, 0);
		} else if (duration < 120) {
			return String.format(context.getString(R.string.duration_xHr_yMin), 1, duration - 60);
		} else {
			int spareMinute = duration % 60;
			if (spareMinute == 0) {
				return String.format(context.getString(R.string.duration_xHrs_yMin), duration/60, 0);
			}
			return String.format(context.getString(R.string.duration_xHrs_yMin), duration / 60, spareMinute);
		}
	}

    /**
     * Now, in Unix seconds, rounded up to the next quarter hour.
     */
    public static int getCurrentTimeInterval()
    {
		return roundUpUnixTimestamp((int) (System.currentTimeMillis() / 1000L));
	}

	public static int getDayMinutes(Context context, int utcTimestamp)
	{
		return getDayMinutes(context, utcTimestamp, getVenueTimezone(context));
	}

	/**
	 * Minutes since midnight in the given zone: 14:45 gives 885.
	 */
	public static int getDayMinutes(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
		calendar.setTimeInMillis(utcTimestamp * 1000L);
		return (calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE));
	}

	public static int getDayMinutesWithHour0As24(Context context, int utcTimestamp)
	{
		return getDayMinutesWithHour0As24(context, utcTimestamp, getVenueTimezone(context));
	}

	/**
	 * Like getDayMinutes, except that exactly 00:00 returns 1440 instead of 0. 00:01 still returns
	 * 1, so only the midnight instant itself is moved to the end of the scale.
	 */
	public static int getDayMinutesWithHour0As24(Context context, int utcTimestamp, TimeZone timeZone)
	{
		Calendar calendar = getCalendarInstance(timeZone);
		calendar.setTimeInMillis(utcTimestamp * 1000L);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if(hour == 0 && min == 0){hour = 24;}
		return (hour*60 + min);
	}

    public static boolean isToday(Context context, int utcTimestamp)
    {
		return isToday(context, utcTimestamp, getVenueTimezone(context));
	}

	/**
	 * Packs year, zero-based month and day into one int for each instant and compares them. Month
	 * is at most 11 and day at most 31, so the packed values can't collide: year Y, March (2) and
	 * day 5 give Y*10000 + 205.
	 */
	public static boolean isToday(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
		calendar.setTimeInMillis(System.currentTimeMillis());
		int test = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTimeInMillis(utcTimestamp * 1000L);
		int target = calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);

		return (test == target);
	}

	/**
	 * Both timestamps are cast to int seconds, moved to midnight of their own day in the venue
	 * zone, and compared by year and day-of-year.
	 */
	public static boolean isSameDay(Context context, long firstTimestamp, long secondTimestamp){
		Calendar calendar1 = getCalendarInstance(context,(int) firstTimestamp,0);
		Calendar calendar2 = getCalendarInstance(context,(int) secondTimestamp,0);

		return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
				calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR));
	}


	/**
	 * Counts whole days from today's venue-zone midnight to the timestamp, truncating toward zero:
	 * noon tomorrow is 129600 s after today's midnight, which gives 1.
	 */
	public static int daysSinceToday(Context context, int utcTimestamp)
    {
		int now = (int)(getCalendarInstance(context,(int) (System.currentTimeMillis() / 1000L), 0).getTimeInMillis() / 1000);
		return (utcTimestamp - now) / 86400;
	}

	/**
	 * Moves both timestamps to venue-zone midnight and divides the absolute gap in seconds by
	 * 86400, so argument order doesn't matter.
	 */
	public static int daysBetweenDates(Context context, int fromUtcTimestamp, int toUtcTimestamp) {
		int fromDayTimestamp = (int)(getCalendarInstance(context, fromUtcTimestamp, 0).getTimeInMillis() / 1000);
		int toDayTimestamp = (int)(getCalendarInstance(context, toUtcTimestamp, 0).getTimeInMillis() / 1000);
		if (fromDayTimestamp >= toDayTimestamp) {
			return (fromDayTimestamp - toDayTimestamp) / 86400;
		} else {
			return (toDayTimestamp - fromDayTimestamp) / 86400;
		}
	}

    public static int getDayOfWeek(Context context, int utcTimestamp)
    {
		return getDayOfWeek(context, utcTimestamp, getVenueTimezone(context));
	}

    /**
     * A timestamp of 0 or less keeps the current time, so the result is today's weekday. The value
     * is Calendar.SUNDAY through SATURDAY, numbered 1 to 7.
     */
    public static int getDayOfWeek(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
		if(utcTimestamp > 0) {
			calendar.setTimeInMillis(utcTimestamp * 1000L);
		}
		return calendar.get(Calendar.DAY_OF_WEEK);
	}
    
    /**
     * thisMonth is the zero-based Calendar month. Returns the Unix seconds of 00:00 on that date
     * in the venue zone.
     */
    public static int getStartTimeStamp(Context context, int thisYear, int thisMonth, int thisDay)
    {
		Calendar thisCalendar = getCalendarInstance(context);
		thisCalendar.set(Calendar.YEAR, thisYear);
		thisCalendar.set(Calendar.MONTH, thisMonth);
		thisCalendar.set(Calendar.DAY_OF_MONTH, thisDay);
		thisCalendar.set(Calendar.HOUR_OF_DAY, 0);
		thisCalendar.set(Calendar.MINUTE, 0);
		thisCalendar.set(Calendar.SECOND, 0);
		thisCalendar.set(Calendar.MILLISECOND, 0);
		return (int) (thisCalendar.getTimeInMillis() / 1000L);
	}

    /**
     * A zero offset returns -1 before the unit is checked. Only DAY_OF_YEAR, MONTH and YEAR are
     * accepted; any other unit throws. Calendar.add clamps the day of month when needed, so adding
     * one MONTH to the 31st of a 30-day month's predecessor lands on the 30th, at 00:00 in the
     * venue zone.
     */
    public static int getEndTimeStamp(Context context, int thisYear, int thisMonth, int thisDay, int howMuchLater, int timeUnit)
    {
		if(howMuchLater == 0) {
			return -1;
		}
		Calendar thisCalendar = getCalendarInstance(context);
		thisCalendar.set(Calendar.YEAR, thisYear);
		thisCalendar.set(Calendar.MONTH, thisMonth);
		thisCalendar.set(Calendar.DAY_OF_MONTH, thisDay);
		thisCalendar.set(Calendar.HOUR_OF_DAY, 0);
		thisCalendar.set(Calendar.MINUTE, 0);
		thisCalendar.set(Calendar.SECOND, 0);
		thisCalendar.set(Calendar.MILLISECOND, 0);
		if(timeUnit == Calendar.DAY_OF_YEAR || timeUnit == Calendar.MONTH || timeUnit == Calendar.YEAR) {
			thisCalendar.add(timeUnit, howMuchLater);
		} else {
			throw new IllegalArgumentException("You can only append days of year, months or years.");
		}
		return (int) (thisCalendar.getTimeInMillis() / 1000L);
	}

	/**
	 * The Date is 00:00 of the timestamp's venue-zone day, not the exact instant.
	 */
	public static Date getDate(Context context, int utcTimestamp)
	{
		Calendar thisCalendar = getCalendarInstance(context, utcTimestamp, 0);
		return thisCalendar.getTime();
	}

    /**
     * Expects the zero-based Calendar month constant and returns the short localized name.
     * Anything outside 0 to 11 yields "".
     */
    public static String month3Letters(Context context, int month)
    {
        switch (month)
        {
            case Calendar.JANUARY:
				return context.getString(R.string.Jan);
            case Calendar.FEBRUARY:
				return context.getString(R.string.Feb);
            case Calendar.MARCH:
				return context.getString(R.string.Mar);
            case Calendar.APRIL:
				return context.getString(R.string.Apr);
            case Calendar.MAY:
				return context.getString(R.string.May);
            case Calendar.JUNE:
				return context.getString(R.string.Jun);
            case Calendar.JULY:
				return context.getString(R.string.Jul);
            case Calendar.AUGUST:
				return context.getString(R.string.Aug);
            case Calendar.SEPTEMBER:
				return context.getString(R.string.Sep);
            case Calendar.OCTOBER:
				return context.getString(R.string.Oct);
            case Calendar.NOVEMBER:
				return context.getString(R.string.Nov);
            case Calendar.DECEMBER:
				return context.getString(R.string.Dec);
            default:
                return "";
        }
    }

    /**
     * Full localized month names, on the same zero-based scale as month3Letters; any other value
     * yields "".
     */
    public static String monthString(Context context, int month)
    {
        switch (month)
        {
            case Calendar.JANUARY:
				return context.getString(R.string.JanL);
            case Calendar.FEBRUARY:
				return context.getString(R.string.FebL);
            case Calendar.MARCH:
				return context.getString(R.string.MarL);
            case Calendar.APRIL:
				return context.getString(R.string.AprL);
            case Calendar.MAY:
				return context.getString(R.string.MayL);
            case Calendar.JUNE:
				return context.getString(R.string.JunL);
            case Calendar.JULY:
				return context.getString(R.string.JulL);
            case Calendar.AUGUST:
				return context.getString(R.string.AugL);
            case Calendar.SEPTEMBER:
				return context.getString(R.string.SepL);
            case Calendar.OCTOBER:
				return context.getString(R.string.OctL);
            case Calendar.NOVEMBER:
				return context.getString(R.string.NovL);
            case Calendar.DECEMBER:
				return context.getString(R.string.DecL);
            default:
                return "";
        }
    }

	/**
	 * Takes Calendar.DAY_OF_WEEK values and returns the localized weekday name; values outside 1
	 * to 7 give "".
	 */
	public static String dayOfWeekString(Context context, int dayOfWeek)
    {
		switch (dayOfWeek)
		{
			case Calendar.MONDAY:
				return context.getString(R.string.mon);
			case Calendar.TUESDAY:
				return context.getString(R.string.tues);
			case Calendar.WEDNESDAY:
				return context.getString(R.string.wed);
			case Calendar.THURSDAY:
				return context.getString(R.string.thur);
			case Calendar.FRIDAY:
				return context.getString(R.string.fri);
			case Calendar.SATURDAY:
				return context.getString(R.string.sat);
			case Calendar.SUNDAY:
				return context.getString(R.string.sun);
			default:
				return "";
		}
	}

	/**
	 * Short weekday names on the same DAY_OF_WEEK scale; any other value gives "".
	 */
	public static String dayOfWeekStringShort(Context context, int dayOfWeek)
	{
		switch (dayOfWeek)
		{
			case Calendar.MONDAY:
				return context.getString(R.string.mon_short);
			case Calendar.TUESDAY:
				return context.getString(R.string.tues_short);
			case Calendar.WEDNESDAY:
				return context.getString(R.string.wed_short);
			case Calendar.THURSDAY:
				return context.getString(R.string.thur_short);
			case Calendar.FRIDAY:
				return context.getString(R.string.fri_short);
			case Calendar.SATURDAY:
				return context.getString(R.string.sat_short);
			case Calendar.SUNDAY:
				return context.getString(R.string.sun_short);
			default:
				return "";
		}
	}

	/**
	 * Maps the Calendar.AM_PM field to a localized suffix; other values give "".
	 */
	public static String AmOrPmString(Context context, int amOrpm)
    {
		switch (amOrpm)
		{
			case Calendar.AM:
				return context.getString(R.string.am);
			case Calendar.PM:
				return context.getString(R.string.pm);
			default:
				return "";
		}
	}

    public static String dateStringEEEMMMd(Context context, int utcTimestamp)
    {
        return dateStringEEEMMMd(context, utcTimestamp, getVenueTimezone(context));
    }

	/**
	 * Holds the shared formatter's lock for the whole call, because SimpleDateFormat is not safe
	 * to use from two threads at once.
	 */
	public static String dateStringEEEMMMd(Context context, int utcTimestamp, TimeZone timeZone)
	{
        synchronized (formatterEEEMMMd)
        {
            Calendar calendar = getCalendarInstance(context);
            calendar.setTimeInMillis(utcTimestamp * 1000L);
            formatterEEEMMMd.setTimeZone(timeZone);
            return formatterEEEMMMd.format(calendar.getTime());
        }
	}

	public static String dateStringMMMD(Context context, int utcTimestamp)
	{
		return dateStringMMMD(context, utcTimestamp, getVenueTimezone(context));
	}

    /**
     * Produces a short month name and the day of month as read in the given zone, such as the
     * March abbreviation followed by " 5".
     */
    public static String dateStringMMMD(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
        calendar.setTimeInMillis(utcTimestamp * 1000L);

		return month3Letters(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH);
	}

    public static String dateStringMMMD_YYYY(Context context, int utcTimestamp)
    {
		return dateStringMMMD_YYYY(context, utcTimestamp, getVenueTimezone(context));
	}

    /**
     * Short month, day and year as read in the given zone, joined as "Mon D, YYYY".
     */
    public static String dateStringMMMD_YYYY(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
        calendar.setTimeInMillis(utcTimestamp * 1000L);

		return  month3Letters(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH) +", "+ calendar.get(Calendar.YEAR);
	}

	/**
	 * The zone is switched to UTC before the instant is set, so the fields are read in UTC
	 * whatever the venue zone is.
	 */
	public static String dateStringMMMD_YYYY_UTC(Context context, int utcTimestamp)
    {
		Calendar calendar = getCalendarInstance(context);
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(utcTimestamp * 1000L);

		return month3Letters(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH) +", "+ calendar.get(Calendar.YEAR);
	}

    public static String dateStringLongMMMD_YYYY(Context context, int utcTimestamp)
    {
		return dateStringLongMMMD_YYYY(context, utcTimestamp, getVenueTimezone(context));
	}

    /**
     * Same layout as dateStringMMMD_YYYY but with the full month name.
     */
    public static String dateStringLongMMMD_YYYY(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
        calendar.setTimeInMillis(utcTimestamp * 1000L);

		return  monthString(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH)+", "+calendar.get(Calendar.YEAR);
	}

	public static String dateStringMMMMYYYY(Context context, int utcTimestamp)
    {
		return dateStringMMMMYYYY(context, utcTimestamp, getVenueTimezone(context));
	}

	/**
	 * Full month name and year, such as the March name followed by ", " and the year.
	 */
	public static String dateStringMMMMYYYY(Context context, int utcTimestamp, TimeZone timeZone)
    {
		Calendar calendar = getCalendarInstance(timeZone);
		calendar.setTimeInMillis(utcTimestamp * 1000L);

		return  monthString(context, calendar.get(Calendar.MONTH)) + ", "+calendar.get(Calendar.YEAR);
	}

	/**
	 * Full weekday and month names with the day of month, read in the venue zone.
	 */
	public static String dateStringDDDDMMMMDD(Context context, int utcTimestamp)
    {
		Calendar calendar = getCalendarInstance(context);
		calendar.setTimeInMillis(utcTimestamp * 1000L);

		return  dayOfWeekString(context, calendar.get(Calendar.DAY_OF_WEEK)) + ", "+monthString(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String dateStringMMMMDD(Context context, int utcTimestamp)
	{
		Calendar calendar = getCalendarInstance(context);
		calendar.setTimeInMillis(utcTimestamp * 1000L);

		return  month3Letters(context, calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Calendar months are zero-based, hence the +1; the result reads as year-month-day with
	 * two-digit month and day.
	 */
	public static String dateStringYYYYMMDD(Context context, int utcTimestamp)
	{
		Calendar calendar = getCalendarInstance(context);
		calendar.setTimeInMillis(utcTimestamp * 1000L);
		return String.format("%02d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
	}

	// Same-day ranges show the day with start and end times, other ranges show start and end dates only
	public static String dateStringStartTimeToEndTime(Context context,@Nullable Calendar startCalendar, @Nullable Calendar endCalendar){
		if(startCalendar != null && endCalendar != null){
			String startDayOfWeek = dayOfWeekStringShort(context, startCalendar.get(Calendar.DAY_OF_WEEK));
			String endDayOfWeek = dayOfWeekStringShort(context, endCalendar.get(Calendar.DAY_OF_WEEK));
			String startMonth = month3Letters(context, startCalendar.get(Calendar.MONTH));
			String endMonth = month3Letters(context, endCalendar.get(Calendar.MONTH));
			String startDay = startCalendar.get(Calendar.DAY_OF_MONTH) + "";
			String endDay = endCalendar.get(Calendar.DAY_OF_MONTH) +"";
			String startTime = ((startCalendar.get(Calendar.HOUR) == 0 ? 12 : startCalendar.get(Calendar.HOUR)) +":"+
					String.format("%02d",startCalendar.get(Calendar.MINUTE)) +" "+
					AppUtil.AmOrPmString(context, startCalendar.get(Calendar.AM_PM)));
			String endTime = ((endCalendar.get(Calendar.HOUR) == 0 ? 12 : endCalendar.get(Calendar.HOUR)) +":"+
					String.format("%02d",endCalendar.get(Calendar.MINUTE)) +" "+
					AppUtil.AmOrPmString(context, endCalendar.get(Calendar.AM_PM)));
			if(startDay.equals(endDay) &&
					startMonth.equals(endMonth) &&
					startDayOfWeek.equals(endDayOfWeek)){
				if(startTime.equals(endTime)){
					return  startDayOfWeek +", "+startMonth +" "+startDay +", "+ startTime;
				}else{
					return  startDayOfWeek +", "+startMonth +" "+startDay +", "+startTime +" - "+endTime;
				}
			}else{
				return startDayOfWeek +", "+startMonth +" "+startDay +" - "+ endDayOfWeek +", "+endMonth +" "+endDay;
			}
		}
		return "No start time available";
	}


	public static String dateStringCompleteDate(Context context, int utcTimestamp)
	{
		return dateStringCompleteDate(context, utcTimestamp, getVenueTimezone(context));
	}

	/**
	 * Renders "year-MM-dd HH:mm" in 24-hour form in the given zone; Calendar.DATE is the same
	 * field as DAY_OF_MONTH.
	 */
	public static String dateStringCompleteDate(Context context, int utcTimestamp, TimeZone timeZone)
	{
		Calendar calendar = getCalendarInstance(timeZone);
		calendar.setTimeInMillis(utcTimestamp * 1000L);
		return String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DATE))
				+ " " +
				String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

	}

	/**
	 * Uses the device's default zone, not the venue's, and includes seconds.
	 */
	public static String getCurrentLocalDateString() {
		Calendar calendar = Calendar.getInstance();
		return  String.format("%d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH)) + " "
				+ String.format("%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	/**
	 * Takes the zero-based Calendar month and returns its day count; an unknown month returns 0.
	 */
	public static int endDayForMonth(int month, int year)
	{
		switch (month)
		{
            case Calendar.JANUARY:
				return 31;
            case Calendar.FEBRUARY:
				return (year % 4 == 0 ? 29 : 28);
            case Calendar.MARCH:
				return 31;
            case Calendar.APRIL:
				return 30;
            case Calendar.MAY:
				return 31;
            case Calendar.JUNE:
				return 30;
            case Calendar.JULY:
				return 31;
            case Calendar.AUGUST:
				return 31;
            case Calendar.SEPTEMBER:
				return 30;
            case Calendar.OCTOBER:
				return 31;
            case Calendar.NOVEMBER:
				return 30;
            case Calendar.DECEMBER:
				return 31;
		}
		return 0;
	}

	/**
	 * Age of a seconds timestamp against now, shown in English. Each unit is truncated by
	 * TimeUnit, and the first matching band wins: 90 minutes gives hours 1 and days 0, so "1 hour
	 * ago". 36 hours gives days 1, so "Yesterday", and 3 days gives "3 days ago". Under a minute
	 * gives "Just now".
	 */
	public static String getTimeDifference(Context context, long userCreatedAt)
	{
		long diff = (AppUtil.getCalendarInstance(context).getTimeInMillis() - (userCreatedAt* 1000L));
		String timeDifference = "";
		int minutes = (int)TimeUnit.MILLISECONDS.toMinutes(diff);
		int hours = (int)TimeUnit.MILLISECONDS.toHours(diff);
		int days = (int)TimeUnit.MILLISECONDS.toDays(diff);
		int weeks = days/7;
		int months = weeks/4;
		int years = weeks/12;

		if (hours == 0) {
			if (minutes == 0) {
				timeDifference = "Just now";
			}else if(minutes > 1){
				timeDifference = minutes + " mins ago";
			}else {
				timeDifference = minutes + " min ago";
			}
		}else if(hours > 0 && days == 0)
		{
			if(hours > 1){
				timeDifference = hours + " hours ago";
			}else {
				timeDifference = hours + " hour ago";
			}
		}else if(days > 0)
		{
			if(days == 1){
				timeDifference = "Yesterday";
			}
			else if(days > 1){
				timeDifference = days + " days ago";
			}else {
				timeDifference = days + " day ago";
			}
		} else if (weeks > 0) {
			if(weeks > 1){
				timeDifference = weeks + " weeks ago";
			}else {
				timeDifference = weeks + " week ago";
			}
		} else if (months > 0) {
			if(months > 1){
				timeDifference = months + " months ago";
			}else {
				timeDifference = months + " month ago";
			}
		}
		else if (years > 0) {
			if(years > 1){
				timeDifference = years + " years ago";
			}else {
				timeDifference = years + " year ago";
			}
		}
		return timeDifference;
	}

	/**
	 * Use this method to set the text color of the NumberPicker
	 * @return true if successful false otherwise (and logs the error)
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
		// The first EditText child found is the selected value's input. The picker paints the
		// other values itself with its private selector-wheel Paint, so both must be recoloured
		// for all rows to match.
		final int count = numberPicker.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = numberPicker.getChildAt(i);
			if (child instanceof EditText) {
				try {
					// The field is looked up on the runtime class. If the lookup fails, the error
					// is logged and the loop goes on to the next child; without a later EditText
					// the method returns false.
					Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText)child).setTextColor(color);
					// The wheel Paint is only read during the picker's own drawing, so it needs a
					// redraw for the new colour to show.
					numberPicker.invalidate();
					return true;
				} catch(NoSuchFieldException | IllegalAccessException | IllegalArgumentException e){
					Timber.e(e);
				}
			}
		}
		return false;
	}

	/**
	 * Use this method to set the divider color of the NumberPicker
	 */
	public static void setDividerColor(NumberPicker picker, ColorDrawable color) {

		// Searches the picker's private fields by name and assigns the drawable to the first field
		// called mSelectionDivider. Without such a field nothing changes and nothing is logged.
		java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (java.lang.reflect.Field pf : pickerFields) {
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
				try {
					pf.set(picker, color);
				} catch (IllegalArgumentException | IllegalAccessException | Resources.NotFoundException e) {
					Timber.e(e);
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Returns the tight bounding box of the whole string, measured with a new Paint in the given
	 * typeface. The box is relative to the text baseline, so top is usually negative.
	 */
	public static Rect measureText(String text, Typeface font, int size){
		Paint paint = new Paint();
		Rect bounds = new Rect();

		paint.setTypeface(font);
		paint.setTextSize(size);
		paint.getTextBounds(text, 0, text.length(), bounds);

		return bounds;
	}

	/**
	 * Print debug message to console when debug logging is enabled.
	 */
	public static void debug(String message) {
		if(debugLog) {
			System.out.println(message);
		}
	}

    /**
     * null or empty strings will not pass Patterns
     */
	public static boolean validateEmailStringPattern(String email){
        // Patterns matchers use matches(), so the whole string must fit the pattern, not just part
        // of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * null or empty strings will not pass Patterns
	 */
	public static boolean validatePhoneStringPattern(String phone){
		return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
	}

	/**
	 * Dialog width: five 56 dp steps, or the screen width less one step if five would not fit. At
	 * 320 dpi one step is 112 px, so the width is 560 px, and on a 540 px screen it becomes 428
	 * px.
	 */
	public static int getMaterialDialogSize(Context context){
		int maximumMaterialDialogSize = AppUtil.dpToPixel(56f)*5;
		if(maximumMaterialDialogSize >= getScreenWidth(context)){
			maximumMaterialDialogSize = getScreenWidth(context)-AppUtil.dpToPixel(56f);
		}
		return maximumMaterialDialogSize;
	}

    /**
     * Reads the Activity's window display when possible, then the window service, then the system
     * resources. Any exception along the way returns -1.
     */
    public static int getScreenWidth(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            } else {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                } else {
                    displayMetrics = Resources.getSystem().getDisplayMetrics();
                }
            }

            return displayMetrics.widthPixels;
        } catch (Exception ex) {
            return -1;
        }
    }

	/**
	 * Same fallback chain as getScreenWidth, returning height in pixels and -1 on any exception.
	 */
	public static int getScreenHeight(Context context) {
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			} else {
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				if (windowManager != null) {
					windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				} else {
					displayMetrics = Resources.getSystem().getDisplayMetrics();
				}
			}

			return displayMetrics.heightPixels;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * A null method, or a card type outside the six listed brands, maps to the generic card icon.
	 */
	public static int getCardImageResource(PaymentMethod paymentMethod){
		if(paymentMethod == null) return R.drawable.ic_generic_card;
		if(paymentMethod.type == PaymentMethod.CardType.VISA){
			return R.drawable.ic_visa;
		}else if(paymentMethod.type == PaymentMethod.CardType.MASTER){
			return R.drawable.ic_mastercard;
		}else if(paymentMethod.type == PaymentMethod.CardType.AMEX){
			return R.drawable.ic_amex;
		}else if(paymentMethod.type == PaymentMethod.CardType.DINERS){
			return R.drawable.ic_diners_club;
		}else if(paymentMethod.type == PaymentMethod.CardType.DISCOVER){
			return R.drawable.ic_discover;
		}else if(paymentMethod.type == PaymentMethod.CardType.JCB){
			return R.drawable.ic_jcb;
		}
		return R.drawable.ic_generic_card;
	}

	/**
	 * color is a colour resource id, resolved through ContextCompat. Each non-null compound
	 * drawable (left, top, right, bottom) is mutated first, so the tint does not spread to other
	 * users of the same drawable resource. SRC_IN keeps each icon's alpha shape and replaces its
	 * colour.
	 */
	public static void setTextViewDrawableColor(final Context context, @Nullable TextView textView, int color) {
		if(textView == null) return;
		for (Drawable drawable : textView.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.mutate().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN));
			}
		}
	}

    /**
     * Only the text after the first '?' is read, and text after any further '?' is dropped. Keys
     * and values are URL-decoded, which also turns '+' into a space. A repeated key keeps its
     * first position but takes the last value, a parameter without '=' gets an empty value, and a
     * URL without '?' gives an empty map. Example:
     * "a?x=1&y=%20b" gives x as "1" and y as " b".
     */
    public static Map<String, String> splitQueryForString(String url) {
        Map<String, String> map = new LinkedHashMap<>();
        String[] params = url.split("\\?");
        if (params.length < 2){
            return map;
        }
        String[] pairs = params[1].split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            try {
                map.put(URLDecoder.decode(idx == -1 ? pair : pair.substring(0, idx), "UTF-8"),
                        URLDecoder.decode(idx == -1 ? "" : pair.substring(idx + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // On a decoding failure the pairs read so far are returned.
                return map;
            }
        }
        return map;
    }

	/**
	 * Get application name at runtime.
	 *
	 * @return The application name.
	 */
	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		// A labelRes of 0 means the manifest label is a plain string, so nonLocalizedLabel is used
		// instead of a resource lookup.
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
	}

	/**
	 * Returns RX values for these tx values.
	 */
	public static int getMeasuredPower(int rssi) {
		// Fixed table from eight listed input levels to output values, such as -8 to -68 and 4 to
		// -60. Any other input returns 0.
		switch (rssi) {
			case -8:
				return -68;
			case -4:
				return -66;
			case 0:
				return -62;
			case 4:
				return -60;
			case -12:
				return -74;
			case -16:
				return -76;
			case -20:
				return -81;
			case -30:
				return -91;
			default:
				return 0;
		}
	}
}
