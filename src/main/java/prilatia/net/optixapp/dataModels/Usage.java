/*
 * Parses usage totals from a JSON object and turns nested member objects into a display label and
 * a recursive Usage per member. It then parcels the whole tree, including the nested Usage
 * objects. Every key of the JSON is examined. Object values that carry a "usage" object add a
 * label and a nested Usage. Separately, any key that parses as an int is added to planMemberId.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Totals plus one entry per member key; planMemberName and memberUsage are kept in step, since a
 * member without usage adds neither, but planMemberId may not match them.
 */
public class Usage implements Parcelable {

    public double used = 0d;
    public double remaining = 0d;
    public double percentageUsed = 0d;
    public ArrayList<Integer> planMemberId;
    public ArrayList<String> planMemberName;
    public ArrayList<Usage> memberUsage;

    public Usage(JSONObject json) {
        // "used" is read as text and then parsed, so "12.5" gives 12.5. A non-numeric value such
        // as "abc" leaves 0.
        if (json.has("used")) {
            String usedStr = json.optString("used");
            try {
                used = Double.parseDouble(usedStr);
            } catch (NumberFormatException e) {
                used = 0d;
            }
        }
        // optDouble without a fallback returns NaN for a present but non-numeric value, unlike
        // used, which falls back to 0.
        if (json.has("remaining"))
            remaining = json.optDouble("remaining");
        if (json.has("percentage_used"))
            percentageUsed = json.optDouble("percentage_used");
        planMemberId = new ArrayList<>();
        planMemberName = new ArrayList<>();
        memberUsage = new ArrayList<>();
        // The total keys are iterated too, but their values are not objects and their names are
        // not ints, so they add nothing.
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String current = iter.next();
            // Need to check json data whether it has member name or member usage
            try {
                if((json.get(current) instanceof JSONObject)) {
                    JSONObject currentJSON = (JSONObject)json.get(current);
                    String name = currentJSON.optString("name");
                    String surname = currentJSON.optString("surname");
                    String email = currentJSON.optString("email");
                    // The label is "name surname" when both are set, otherwise the email. For
                    // example, name "Ana", surname "Lee" gives "Ana Lee".
                    if (!AppUtil.isNull(name) && !AppUtil.isNull(surname)) {
                        email = name + " " + surname;
                    }
                    // May not contain plan member usage.
                    if (currentJSON.has("usage") && currentJSON.get("usage") instanceof JSONObject) {
                        JSONObject usageJSON = (JSONObject)currentJSON.get("usage");
                        planMemberName.add(email);
                        memberUsage.add(new Usage(usageJSON));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This runs whether or not a usage was added above. For example, key "42" whose object
            // lacks "usage" adds 42 to planMemberId only.
            if (AppUtil.isNumberParsableInt(current))
                planMemberId.add(Integer.parseInt(current));
        }
    }

    /**
     * Read order must mirror writeToParcel. Nested member usages are rebuilt recursively through
     * CREATOR.
     */
    public Usage(Parcel in) {
        used = in.readDouble();
        remaining = in.readDouble();
        percentageUsed = in.readDouble();
        planMemberId = new ArrayList<>();
        in.readList(planMemberId, Integer.class.getClassLoader());
        planMemberName = new ArrayList<>();
        in.readList(planMemberName, String.class.getClassLoader());
        memberUsage = new ArrayList<>();
        in.readTypedList(memberUsage, Usage.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(used);
        out.writeDouble(remaining);
        out.writeDouble(percentageUsed);
        out.writeList(planMemberId);
        out.writeList(planMemberName);
        out.writeTypedList(memberUsage);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Usage createFromParcel(Parcel in) {
            return new Usage(in);
        }

        public Usage[] newArray(int size) {
            return new Usage[size];
        }
    };

}
