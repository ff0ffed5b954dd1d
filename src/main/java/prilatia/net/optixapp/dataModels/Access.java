/*
 * Builds a plan-access record from a JSON object and carries it between Android components as a
 * Parcel. The JSON constructor maps keys to public fields, filling gaps with optString/optDouble
 * defaults, and turns credit and unit into a numeric sentinel and an enum. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class Access implements Parcelable {
	
	public int			planId;
	public String 		venueId;
	public String 		locationId;
	public String 		name;
	public String 		workspaceTypeId;
	public String 		workspaceId;
	public float 		credit;
	public CreditUnit	unit;
	public float 		price;
	public float		memberDiscount;
	public String 		workspaceName;
	public String 		workspaceType;
	public ArrayList<Usage> usages;
	
	/**
	 * Parsing maps "days" and "hours" (any case) to the first two constants, and every other unit
	 * string, including an absent one, to CAD.
	 */
	public enum CreditUnit {
		Days,	// 0
		Hours,	// 1
		CAD		// 2
	}
	
	public Access(JSONObject json) {
		
		planId				= json.optInt("plan_id");
		venueId				= json.optString("venue_id");
		locationId			= json.optString("location_id");
		name				= json.optString("name");
		workspaceTypeId		= json.optString("ws_type");
		workspaceId			= json.optString("ws_id");
		
		// unlimited credit is stored as -1 so it can be told apart from zero
		if(json.optString("credit", "-1").toLowerCase().compareTo("unlimited") != 0 )
			credit = (float) json.optDouble("credit", 0);
		else 
			credit = -1;
		
		String unitString = json.optString("unit", "").toLowerCase();
		
		if(unitString.compareTo("days") == 0)
			unit = CreditUnit.Days;
		else if(unitString.compareTo("hours") == 0)
			unit = CreditUnit.Hours;
		else
			unit = CreditUnit.CAD;
		
		price				= (float) json.optDouble("price", 0);
		memberDiscount		= (float) json.optDouble("member_discount", 0);
		workspaceName		= json.optString("workspace_name");
		workspaceType		= json.optString("workspace_type");
		
		usages = new ArrayList<Usage>();
		// Only a single usage object is kept; if "usage" holds an array or any non-object value,
		// optJSONObject returns null and the list stays empty.
		if(json.has("usage")){
			JSONObject usageJson = json.optJSONObject("usage");
			if(usageJson != null)
				usages.add(new Usage(usageJson));
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Parcelable interface
	
    public Access (Parcel in){
    	
    	planId 				= in.readInt();
    	venueId				= in.readString();
    	locationId			= in.readString();
    	name				= in.readString();
    	workspaceTypeId		= in.readString();
    	workspaceId			= in.readString();
    	credit 				= in.readFloat();
    	// The enum travels as its name, so renaming a CreditUnit constant makes valueOf throw for
    	// any parcel that still holds the old name.
    	unit 				= CreditUnit.valueOf(in.readString());
    	price				= in.readFloat();
    	memberDiscount		= in.readFloat();
    	workspaceName		= in.readString();
    	workspaceType		= in.readString();

		usages = new ArrayList<Usage>();
		// The list is created first because readTypedList fills an existing list, using Usage's
		// CREATOR to rebuild each element.
		in.readTypedList(usages, Usage.CREATOR);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Access This will be used to write the Access
     * into the Parcel.
     * 
     * @param out The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    public void writeToParcel(Parcel out, int flags) {
    	
    	out.writeInt(planId);
    	out.writeString(venueId);
    	out.writeString(locationId);
    	out.writeString(name);
    	out.writeString(workspaceTypeId);
    	out.writeString(workspaceId);
    	out.writeFloat(credit);
    	out.writeString(unit.name());
    	out.writeFloat(price);
    	out.writeFloat(memberDiscount);
    	out.writeString(workspaceName);
    	out.writeString(workspaceType);
    	out.writeTypedList(usages);

    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Access createFromParcel(Parcel in) {
            return new Access(in);
        }

        public Access[] newArray(int size) {
            return new Access[size];
        }
    };
	
}
