/*
 * Defines the fixed catalogue of venue issue categories that the report screens offer, each with a
 * title, an icon, a tint colour and its sub-options. The static block fills ALL_ISSUES once at
 * class load. The grid screen binds adapter position n to ALL_ISSUES.get(n), so list order is the
 * index callers use to identify an issue. Issue objects are never modified. A chosen sub-option is
 * recorded by copying an issue through withSelectedOption.
 */
package prilatia.net.optixapp.venue.feedback;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;

public class Issue {
  /**
   * Sentinel for an issue with no sub-option chosen; Integer.MIN_VALUE cannot collide with an
   * array index, which is never negative.
   */
  public static final int UNSELECTED = Integer.MIN_VALUE;

  /**
   * Mutable and visible to the package, filled only by the static block below; an entry's position
   * is its identity for the grid, so inserting or reordering entries shifts which issue an index
   * refers to.
   */
  static final List<Issue> ALL_ISSUES = new ArrayList<>();

  public final @DrawableRes int drawableResID;
  public final @ColorRes int colorResID;
  public final String title;
  /**
   * Index into options, or UNSELECTED; neither constructor checks that it is in range.
   */
  public final int selectedOption;
  public final IssueOption options[];

  static {
    // Each category has three options except Temperature, which has two, so code indexing options
    // must rely on options.length rather than a fixed count.
    ALL_ISSUES.add(new Issue(
        "Wifi",
        R.drawable.ic_issue_wifi,
        R.color.princeton_orange,
        new IssueOption[] {
            new IssueOption("Not working", R.drawable.ic_issue_wifi_not_working),
            new IssueOption("Too slow", R.drawable.ic_issue_wifi_too_slow),
            new IssueOption("Unreliable", R.drawable.ic_issue_wifi_unreliable)
        }));

    ALL_ISSUES.add(new Issue(
        "Printer",
        R.drawable.ic_printer,
        R.color.ufo_green,
        new IssueOption[] {
            new IssueOption("Not working", R.drawable.ic_issue_printer_not_working),
            new IssueOption("Needs ink", R.drawable.ic_issue_printer_ink),
            new IssueOption("Needs paper", R.drawable.ic_issue_printer_no_paper)
        })
    );

    ALL_ISSUES.add(new Issue(
        "Equipment",
        R.drawable.ic_issue_equipment,
        R.color.iris,
        new IssueOption[] {
            new IssueOption("Not working", R.drawable.ic_issue_equipment_not_working),
            new IssueOption("Missing cables", R.drawable.ic_issue_equipment_cable),
            new IssueOption("Missing accessory", R.drawable.ic_issue_equipment_accessory)
        })
    );

    ALL_ISSUES.add(new Issue(
        "Temperature",
        R.drawable.ic_issue_temperature,
        R.color.alert_red,
        new IssueOption[] {
            new IssueOption("Too cold", R.drawable.ic_issue_temperature_too_cold),
            new IssueOption("Too hot", R.drawable.ic_issue_temperature_too_hot),
        })
    );

    ALL_ISSUES.add(new Issue(
        "Lighting",
        R.drawable.ic_issue_lighting,
        R.color.maya_blue,
        new IssueOption[] {
            new IssueOption("Broken", R.drawable.ic_issue_lighting_broken),
            new IssueOption("Too bright", R.drawable.ic_issue_lighting_bright),
            new IssueOption("Too dim", R.drawable.ic_issue_lighting_dim),
        })
    );

    ALL_ISSUES.add(new Issue(
        "Noise",
        R.drawable.ic_issue_noise,
        R.color.princeton_orange,
        new IssueOption[] {
            new IssueOption("Loud", R.drawable.ic_issue_noise_loud),
            new IssueOption("Very loud", R.drawable.ic_issue_noise_very_loud),
            new IssueOption("Bad acoustics", R.drawable.ic_issue_noise_acoustics),
        })
    );

    ALL_ISSUES.add(new Issue(
        "Furniture",
        R.drawable.ic_issue_furniture,
        R.color.azure,
        new IssueOption[] {
            new IssueOption("Broken", R.drawable.ic_issue_furniture_broken),
            new IssueOption("Uncomfortable", R.drawable.ic_issue_furniture_uncomfortable),
            new IssueOption("Not Ergonomic", R.drawable.ic_issue_furniture_ergonomic),
        })
    );

    ALL_ISSUES.add(new Issue(
        "Cleanliness",
        R.drawable.ic_issue_cleanliness,
        R.color.ufo_green,
        new IssueOption[] {
            new IssueOption("Dirty dishes", R.drawable.ic_issue_cleanliness_dishes),
            new IssueOption("Needs cleaning", R.drawable.ic_issue_cleanliness_need_cleaning),
            new IssueOption("Garbage overflowing", R.drawable.ic_issue_cleanliness_trash),
        })
    );

    ALL_ISSUES.add(new Issue(
        "Other",
        R.drawable.ic_issue_other_hazard,
        R.color.coral_red,
        new IssueOption[] {
            new IssueOption("Need access", R.drawable.ic_issue_other_access),
            new IssueOption("Hazard", R.drawable.ic_issue_other_hazard),
            new IssueOption("Something else", R.drawable.ic_issue_other_something_else),
        })
    );
  }

  /**
   * Called only by withSelectedOption; the options array is stored by reference, so copies share
   * it with the catalogue entry.
   */
  private Issue(String title, @DrawableRes int drawableResID, @ColorRes int colorResID, IssueOption[] options
      , int selectedOption) {
    this.title = title;
    this.drawableResID = drawableResID;
    this.colorResID = colorResID;
    this.options = options;
    this.selectedOption = selectedOption;
  }

  /**
   * Catalogue constructor used by the static block; every entry starts with selectedOption set to
   * UNSELECTED.
   */
  private Issue(String title, @DrawableRes int drawableResID, @ColorRes int colorResID, IssueOption[] options) {
    this.title = title;
    this.drawableResID = drawableResID;
    this.colorResID = colorResID;
    this.options = options;
    this.selectedOption = UNSELECTED;
  }

  /**
   * Returns a new Issue like the given one but with selectedOption set, leaving the ALL_ISSUES
   * entry untouched; passing the Wifi entry and 1 yields a Wifi issue whose selected option is Too
   * slow. The option value is not validated.
   */
  static Issue withSelectedOption(Issue issue, int option) {
    return new Issue(issue.title,
        issue.drawableResID,
        issue.colorResID,
        issue.options,
        option);
  }

  /**
   * One sub-option of a category: a display title and an icon resource, the icon readable only
   * within this package.
   */
  public static final class IssueOption {
    public final String title;
    final @DrawableRes int drawableResID;

    IssueOption(String title, @DrawableRes int drawableResID) {
      this.title = title;
      this.drawableResID = drawableResID;
    }
  }
}
