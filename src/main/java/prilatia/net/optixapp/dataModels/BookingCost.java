/*
 * Holds the cost breakdown of a workspace booking: plan credit consumed, unit pricing, tax, totals
 * and an invoice reference, plus the booking's duration. JsonDeserializer fills an existing
 * instance from a cost JSON object and an optional billing object, and absent keys leave or set
 * fallback values rather than failing. The instance is passed between Android components as a
 * Parcel: the Parcel constructor reads fields in exactly the order writeToParcel writes them, with
 * enum fields sent as their names. durationAs converts the stored seconds into seconds, minutes or
 * hours.
 */
package prilatia.net.optixapp.dataModels;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class BookingCost implements Parcelable {

	public int			workspaceId;

	/**
	 * -1 marks no booking id; the deserializer never assigns it, so it stays -1 unless a caller
	 * sets it.
	 */
	public int 			bookingId = -1;
	
	public float 		planRemaining = 0f;
	public float 		planRemainingBefore = 0f;
	public float 		planUsed = 0f;
	/**
	 * -1 is the value when billing data is absent or lacks a "credit" key, which keeps it distinct
	 * from a real package total of 0.
	 */
	public float 		planPackageTotal = -1f;
	public float 		planOverusage = 0f;
	public float 		planDiscount = 0f;
	public BookingCostTimeUnit planTimeUnit = BookingCostTimeUnit.HOUR;
	public String 		planName = "";

	public float 		costUnitCount = 0f;
	public float 		costUnitPrice = 0f;
	public BookingCostTimeUnit costTimeUnit = BookingCostTimeUnit.HOUR;
	
	public float 		taxTotal = 0f;
	public float 		taxPercent = 0f;

    public float 		usage = 0f;
    public float 		total = 0f;
    public float 		subTotal = 0f;
    public BookingCostTimeUnit	rate = BookingCostTimeUnit.HOUR;
    public int 			invoiceId = -1;

    public int			checkinTimestamp;

    /**
     * Defaults to 1 and is parcelled, but nothing in the JSON path sets it.
     */
    public int 			seatNumber = 1;
	/**
	 * Only the constructors set this; the no-argument constructor leaves it 0, so durationAs then
	 * returns 0.
	 */
	private int 		durationInSeconds;
	public BookingCost(int workspaceId, int checkinTimespamp, int durationInSeconds){
        this.workspaceId = workspaceId;
        this.checkinTimestamp = checkinTimespamp;
        this.durationInSeconds = durationInSeconds;
    }

    public enum BookingCostTimeUnit {
        HOUR, // 0
        DAY,  // 1
        MONEY // 2
    }
	
	public static class JsonDeserializer {

		private JsonDeserializer(){ /* UNUSED */ }
		
		/**
		 * Mutates bookingCost in place rather than returning a new object. Billing fields are
		 * touched only when jsonBilling is non-null, and details and tax only when those nested
		 * objects exist, so fields from skipped sections keep their initial values. Total,
		 * subtotal, rate, discount and invoice id are always written. Unit strings match "hour"
		 * and "day" case-insensitively (singular, unlike the plural keys Access checks), and
		 * anything else becomes MONEY.
		 */
		public static void deserializeCosts(BookingCost bookingCost, JSONObject json, @Nullable JSONObject jsonBilling){
			
			if(jsonBilling != null){
				
				bookingCost.planRemaining		= (float)jsonBilling.optDouble("remaining", 0);
				bookingCost.planRemainingBefore = (float)jsonBilling.optDouble("remaining_before", 0);
				
				bookingCost.planPackageTotal = (float)jsonBilling.optDouble("credit", -1);
				
				// Here and for "used" on the next line, optDouble without a default returns NaN
				// for a missing key, and that NaN then carries into usage.
				bookingCost.planOverusage 		= (float)jsonBilling.optDouble("overuse");
				bookingCost.planUsed 			= (float)jsonBilling.optDouble("used");
				// Usage counts both in-plan and over-plan consumption; for example, used 3 and
				// overuse 1.5 give usage 4.5.
				bookingCost.usage 				= bookingCost.planUsed + bookingCost.planOverusage;
				
				String unitString = jsonBilling.optString("unit", "");
				
				if( "hour".equalsIgnoreCase(unitString) ) {
					bookingCost.planTimeUnit = BookingCostTimeUnit.HOUR;
				} else if( "day".equalsIgnoreCase(unitString) ) {
					bookingCost.planTimeUnit = BookingCostTimeUnit.DAY;
				} else {
					bookingCost.planTimeUnit = BookingCostTimeUnit.MONEY;
				}
				
		        bookingCost.planName = jsonBilling.optString("name", "");
			}
			
			JSONObject jsonDetails = json.optJSONObject("details");
			if( jsonDetails != null ) {

			    bookingCost.costUnitCount 	= (float)jsonDetails.optDouble("count",      0);
			    // -1 stands for an absent unit price, while a missing count becomes 0.
			    bookingCost.costUnitPrice 	= (float)jsonDetails.optDouble("unit_price", -1);
			    
				String costTypeUnit = jsonDetails.optString("unit", "");
				if( "hour".equalsIgnoreCase(costTypeUnit) ) {
					bookingCost.costTimeUnit = BookingCostTimeUnit.HOUR;
				} else if( "day".equalsIgnoreCase(costTypeUnit) ) {
					bookingCost.costTimeUnit = BookingCostTimeUnit.DAY;
			    } else {
					bookingCost.costTimeUnit = BookingCostTimeUnit.MONEY;
			    }

			}
			
			JSONObject jsonTax = json.optJSONObject("tax");
			if( jsonTax != null ) {
			    bookingCost.taxPercent 	= (float)jsonTax.optDouble("percentage", 	0);
			    bookingCost.taxTotal	= (float)jsonTax.optDouble("value", 		0);
			}
			
		    bookingCost.total 		= (float)json.optDouble("total", 	 0);
		    bookingCost.subTotal 	= (float)json.optDouble("subtotal",  0);
		    
		    String rateUnit = json.optString("rate", "");
			if( "hour".equalsIgnoreCase(rateUnit) ) {
				bookingCost.rate = BookingCostTimeUnit.HOUR;
			} else if( "day".equalsIgnoreCase(rateUnit) ) {
				bookingCost.rate = BookingCostTimeUnit.DAY;
		    } else {
				bookingCost.rate = BookingCostTimeUnit.MONEY;
		    }

		    bookingCost.planDiscount = (float)json.optDouble("member_discount", 0);
		    // -1 when the response carries no member invoice id.
		    bookingCost.invoiceId 	 = json.optInt("member_invoice_id", -1);
		}
	}
	
  ///////////////////////////////////////////////////////////////////////
  // Parcelable interface
	
    public BookingCost (Parcel in) {

    	// Timestamp, duration and workspace id come first here; any added field must be read and
    	// written at the same position in both methods.
    	checkinTimestamp 		= in.readInt();
        durationInSeconds 		= in.readInt();
    	workspaceId			 	= in.readInt();
    	
        bookingId 				= in.readInt();
        
        planRemaining 			= in.readFloat();
        planRemainingBefore 	= in.readFloat();
        planUsed 				= in.readFloat();
        planPackageTotal 		= in.readFloat();
        planOverusage 			= in.readFloat();
        planDiscount 			= in.readFloat();
        planTimeUnit 			= BookingCostTimeUnit.valueOf(in.readString());
        planName 				= in.readString();
        
        costUnitCount 			= in.readFloat();
        costUnitPrice 			= in.readFloat();
        costTimeUnit 			= BookingCostTimeUnit.valueOf(in.readString());
        
        usage 					= in.readFloat();
        taxTotal 				= in.readFloat();
        taxPercent 				= in.readFloat();
        total 					= in.readFloat();
        subTotal 				= in.readFloat();
        rate 					= BookingCostTimeUnit.valueOf(in.readString());
        invoiceId 				= in.readInt();
        
        seatNumber 				= in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This will be used to write the BookingCost
     * into the Parcel.
     * 
     * @param out The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     */
    public void writeToParcel(Parcel out, int flags) {

    	out.writeInt(checkinTimestamp); 
    	out.writeInt(durationInSeconds);
    	out.writeInt(workspaceId);
    	
    	out.writeInt(bookingId);
    	
    	out.writeFloat(planRemaining);
    	out.writeFloat(planRemainingBefore);
    	out.writeFloat(planUsed);
    	out.writeFloat(planPackageTotal);
    	out.writeFloat(planOverusage);
    	out.writeFloat(planDiscount);
    	out.writeString(planTimeUnit.name());
    	out.writeString(planName);
    	
    	out.writeFloat(costUnitCount);
    	out.writeFloat(costUnitPrice);
    	out.writeString(costTimeUnit.name());
    	
    	out.writeFloat(usage);
    	out.writeFloat(taxTotal);
    	out.writeFloat(taxPercent);
    	out.writeFloat(total);
    	out.writeFloat(subTotal);
    	out.writeString(rate.name());
    	out.writeInt(invoiceId);
    	
    	out.writeInt(seatNumber);
    	
    }
    
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public BookingCost createFromParcel(Parcel in) {
            return new BookingCost(in);
        }

        public BookingCost[] newArray(int size) {
            return new BookingCost[size];
        }
    };

	public BookingCost() {}

	/**
	 * Converts by plain float division; for example, 5400 seconds gives 90 minutes or 1.5 hours.
	 * Any other TimeUnit, such as DAYS or MILLISECONDS, throws IllegalArgumentException.
	 */
	public float durationAs(TimeUnit timeUnit){
		if(TimeUnit.SECONDS == timeUnit){
			return durationInSeconds;
		}

		if(TimeUnit.MINUTES == timeUnit){
			return (float)durationInSeconds / (float)60;
		}

		if(TimeUnit.HOURS == timeUnit){
			return (float)durationInSeconds / (float)3600;
		}

		throw new IllegalArgumentException("Only supports seconds, minutes and hours");
	}
}
