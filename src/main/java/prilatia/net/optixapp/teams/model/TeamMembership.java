package prilatia.net.optixapp.teams.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A team's membership of one venue, read from the "memberships" of the team detail. The directory
 * flag is sent as 1/0, the same way venues/organizations/update/ takes it.
 */
public class TeamMembership {
    @Expose
    @SerializedName("venue_id")
    public int venueId = -1;

    @Expose
    @SerializedName("list_on_directory")
    public int listOnDirectory = 0;

    public boolean listOnTeamDirectory() {
        return listOnDirectory == 1;
    }
}
