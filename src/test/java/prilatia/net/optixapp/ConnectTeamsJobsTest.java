/*
 * Drives the connect tab, the member directory, chat and teams through Robolectric, each test
 * signing in afresh and reading what the screens show through AppDriver.texts. Small helpers walk
 * the view tree depth-first to find a view by exact text or by class, tap it, and return whichever
 * activity AppDriver.settle says follows. When a child screen returns a result, the test passes it
 * back by hand with receiveResult before settling the parent. Server failures come from
 * AppDriver.server().dropNext on a path, and each test resets it to 0 in a finally so later tests
 * reach the server normally. The h2000dp qualifier runs every test on a screen 2000dp tall.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.directory.DirectoryActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.teams.ui.TeamCreateDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewDetailActivity;
import prilatia.net.optixapp.teams.ui.TeamOverviewFragment;
import prilatia.net.optixapp.teams.ui.TeamProfileActivity;
import prilatia.net.optixapp.teams.ui.TeamProfileFormActivity;

/** The connect tab, the member directory, chat and teams, run signed in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ConnectTeamsJobsTest {

    /**
     * Runs after every test and hands teardown to AppDriver.endProcess, so each test starts again
     * from its own sign-in.
     */
    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /**
     * Signs in through AppDriver with the given credentials and returns the HomeActivity it finds
     * afterwards.
     */
    private static HomeActivity signedInHome(String email, String password) {
        AppDriver.signIn(email, password);
        return AppDriver.find(HomeActivity.class);
    }

    private static HomeActivity connectTab() {
        HomeActivity home = signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie");
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(2);
        // Settling after the tab switch lets the connect content load before any test reads its
        // texts.
        AppDriver.settle(home);
        return home;
    }

    /**
     * Returns the first TextView, in depth-first order, whose whole text equals the given text. A
     * match counts if it is shown, or if it is detached (no parent, or not attached to a window).
     * The detached case lets rows that tapRow builds with getView outside any list still match.
     */
    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && (v.isShown() || v.getParent() == null || !v.isAttachedToWindow())) return (TextView) v;
        // Children are searched in order, so an earlier match in the tree wins; the method returns
        // null when nothing matches.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the shown text where it is clickable (itself or its nearest clickable parent); returns the screen that follows. */
    private static Activity tap(Activity screen, String text) {
        // A dialog that is still showing is searched before the screen behind it, so a text that
        // appears in both resolves to the dialog's copy.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? textView(dialog.getWindow().getDecorView(), text) : null;
        if (v == null) v = textView(screen.getWindow().getDecorView(), text);
        // On a miss, the failure message lists every text on the screen, which makes a wrong label
        // easy to spot.
        assertTrue(text + " not in " + AppDriver.texts(screen), v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        // The loop above climbs from the matched text to its nearest clickable ancestor, because
        // row labels themselves are usually not clickable.
        v.performClick();
        return AppDriver.settle(screen);
    }

    private static void shows(Activity screen, String... texts) {
        // Checks for substrings of the joined list's string, so a text that is part of a longer
        // line still passes. The assertFalse checks elsewhere use List.contains instead, which
        // needs an exact element.
        String shown = AppDriver.texts(screen).toString();
        for (String s : texts) assertTrue(s + " in " + shown, shown.contains(s));
    }

    /**
     * Depth-first search that includes v itself and returns the first view of the type, or null.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Conversations open from the messages icon on Home; the settled activity is returned.
     */
    private static Activity conversations(HomeActivity home) {
        home.findViewById(R.id.messagesImageLayout).performClick();
        return AppDriver.settle(home);
    }

    /**
     * Sets the message field, presses send and returns the settled screen, which may still be the
     * same chat.
     */
    private static Activity send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.formEditText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        return AppDriver.settle(chat);
    }

    @Test
    public void connectTabShowsTheCommunityGroupsAndOpensTheDirectory() {
        HomeActivity home = connectTab();
        shows(home, "Member directory", "Here today", "Alex M", "Teams", "Bluefin Studio");
        // Because tap returns the settled next activity, comparing its class checks that the
        // directory really opened.
        assertEquals(DirectoryActivity.class, tap(home, "Member directory").getClass());
    }

    @Test
    public void directorySearchFindsAMemberWhoseProfileOpens() {
        Activity directory = tap(connectTab(), "Member directory");
        shows(directory, "Alex Morgan", "Jamie Rivera");
        // Passing false sets the query without submitting it, so any filtering here follows the
        // text change alone.
        find(directory.getWindow().getDecorView(), SearchView.class).setQuery("alex", false);
        AppDriver.settle(directory);
        // This checks for an exact list element, so it fails only if the full name is still shown.
        assertFalse(AppDriver.texts(directory).contains("Jamie Rivera"));
        Activity profile = tap(directory, "Alex Morgan");
        assertEquals(UserProfileViewActivity.class, profile.getClass());
        shows(profile, "Runs both Harbour Works locations. Ask me about events.", "Events", "Operations", "Harbour Works", "Community manager");
    }

    @Test
    public void directoryFiltersByPresenceThenBySkills() {
        Activity directory = tap(connectTab(), "Member directory");
        tap(directory, directory.getString(R.string.filter_user_presence_chip));
        tap(directory, "Harbour Works Docks");
        // The show button's label is formatted with the count, for example 1 gives the one-member
        // wording. The tap therefore finds the button only if the filter left exactly one member.
        tap(directory, directory.getString(R.string.filter_show_filtered_user, 1));
        shows(directory, "Alex Morgan");
        assertFalse(AppDriver.texts(directory).contains("Jamie Rivera"));

        // Clear resets the presence filter first, so the skills filter is applied to the whole
        // directory.
        tap(directory, "Clear");
        tap(directory, directory.getString(R.string.filter_user_skills_chip));
        tap(directory, "Prototyping");
        tap(directory, directory.getString(R.string.filter_show_filtered_user, 1));
        shows(directory, "Jamie Rivera");
        assertFalse(AppDriver.texts(directory).contains("Alex Morgan"));
    }

    /** The skills sheet passes a hardware keyboard's keys to its search field, whose suggestions follow them. */
    @Test
    public void skillsSearchTakesAHardwareKeyboard() {
        Activity directory = tap(connectTab(), "Member directory");
        tap(directory, directory.getString(R.string.filter_user_skills_chip));
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        for (int key : new int[]{KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_R, KeyEvent.KEYCODE_O}) {
            // Each key is sent as a down and then an up event to the sheet itself, not to the
            // field, as a hardware keyboard would send them.
            sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        AppDriver.settle(directory);
        // The focused view is the search field, and the keys arrive unshifted, which gives the
        // lowercase "pro".
        assertEquals("pro", ((TextView) sheet.getCurrentFocus()).getText().toString());
        assertTrue(textView(sheet.getWindow().getDecorView(), "Prototyping") != null);
    }

    @Test
    public void conversationsOpenTheirChatAndANewChatPicksAMember() {
        Activity conversations = conversations(connectTab());
        shows(conversations, "Alex Morgan", "Sam Taylor", "Running 10 minutes late for the review.");
        Activity chat = tap(conversations, "Sam Taylor");
        assertEquals(ChatActivity.class, chat.getClass());
        shows(chat, "Running 10 minutes late for the review.");

        // The fab opens a member picker for a new chat.
        conversations.findViewById(R.id.fab).performClick();
        Activity picker = AppDriver.settle(conversations);
        // The signed-in member is not offered as someone to chat with.
        assertFalse(AppDriver.texts(picker).contains("Jamie Rivera"));
        tap(picker, "Alex Morgan");
        // Hands the picker's result back to conversations, which then opens the chat with Alex
        // Morgan.
        shadowOf(conversations).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        chat = AppDriver.settle(conversations);
        shows(chat, "Alex Morgan", "Hi Jamie, your new desk keys are at the front desk.");
    }

    @Test
    public void chatFromAProfileSendsAMessageTheServerKeeps() {
        Activity profile = tap(tap(connectTab(), "Member directory"), "Alex Morgan");
        profile.findViewById(R.id.start_chat_button).performClick();
        Activity chat = AppDriver.settle(profile);
        shows(send(chat, "Thanks, got them"), "Thanks, got them");
        // The sent text now shows as Alex Morgan's latest message in the conversation list, which
        // was read back from the server.
        shows(conversations(AppDriver.find(HomeActivity.class)), "Alex Morgan", "Thanks, got them");
    }

    /** Rule: a message the server never gets is reported as not sent; a day heading is read in the zone it is given. */
    @Test
    public void aChatMessageThatIsNotSentSaysSo() {
        Activity chat = tap(conversations(connectTab()), "Sam Taylor");
        // Dropping messages/create makes the send fail. The finally resets it with 0 even if send
        // throws.
        AppDriver.server().dropNext("messages/create", 50);
        try {
            send(chat, "See you at ten");
        } finally {
            AppDriver.server().dropNext("messages/create", 0);
        }
        assertEquals(chat.getString(R.string.ChatActivity_send_failed), ShadowToast.getTextOfLatestToast());
        // 1,700,000,000 s is 12:13 on Tuesday 14 November in Honolulu and 11:13 on the Wednesday in Auckland.
        assertEquals("Tue, Nov 14", AppUtil.dateStringEEEMMMd(chat, 1700000000, TimeZone.getTimeZone("Pacific/Honolulu")));
        assertEquals("Wed, Nov 15", AppUtil.dateStringEEEMMMd(chat, 1700000000, TimeZone.getTimeZone("Pacific/Auckland")));
    }

    @Test
    public void aBlankChatMessageIsNotSent() {
        Activity chat = tap(conversations(connectTab()), "Sam Taylor");
        // The row count is taken before the blank send, so the two counts can be compared
        // afterwards.
        int shown = ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        send(chat, "   ");
        assertEquals(shown, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The conversation's preview still shows the earlier message, so no blank message reached
        // the server.
        shows(conversations(AppDriver.find(HomeActivity.class)), "Running 10 minutes late for the review.");
    }

    /** Opens the More tab's item with this title. */
    private static Activity openFromMenu(HomeActivity home, int title) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        RecyclerView menu = home.findViewById(R.id.navList);
        // Measuring with 0, 0 (unspecified) and laying out 1080 by 20000 lays out every menu row,
        // so the title is shown and tap can find it.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 20000);
        return tap(home, home.getString(title));
    }

    /** Taps the row of a list that shows the text; returns the screen that follows. */
    private static Activity tapRow(Activity screen, int listId, String text) {
        android.widget.ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row for each position, detached from the list, so textView's detached
            // rule lets it match.
            View row = list.getAdapter().getView(i, null, list);
            if (textView(row, text) != null) {
                // Clicks with the adapter's own item id, as a real row tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return AppDriver.settle(screen);
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(screen));
    }

    private static Activity openTeam() {
        Activity teams = openFromMenu(signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie"), R.string.drawer_item_team);
        // Bluefin Studio must be listed with its member count before its row is opened.
        shows(teams, "Bluefin Studio", "2 Users");
        return tapRow(teams, R.id.team_overview_list, "Bluefin Studio");
    }

    @Test
    public void myTeamsOpenTheTeamWhoseAboutTheAdminEdits() {
        Activity detail = openTeam();
        assertEquals(TeamOverviewDetailActivity.class, detail.getClass());
        shows(detail, "MasterCard", "Fixed desk", "https://bluefin.example", "Small product studio making shop apps.");
        // The about row opens the text dialog that the next lines fill in and confirm.
        detail.findViewById(R.id.team_detail_details_about).performClick();
        AppDriver.settle(detail);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditTextView)).setText("Product studio for shop apps and kiosks.");
        dialog.findViewById(R.id.dialogOKButton).performClick();
        AppDriver.settle(detail);
        // The menu item with id action_my_booking leads to TeamProfileActivity here, where the
        // edited about text must show.
        shadowOf(detail).clickMenuItem(R.id.action_my_booking);
        Activity profile = AppDriver.settle(detail);
        assertEquals(TeamProfileActivity.class, profile.getClass());
        shows(profile, "Product studio for shop apps and kiosks.");
    }

    /** Rule: backing out of a team's detail keeps My teams as it was; a team list opened with no teams shows empty. */
    @Test
    public void myTeamsStayAfterBackingOutOfATeam() {
        Activity teams = openFromMenu(signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie"), R.string.drawer_item_team);
        Activity detail = tapRow(teams, R.id.team_overview_list, "Bluefin Studio");
        // A cancelled result with no data is what backing out of the detail screen delivers.
        shadowOf(teams).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        shows(AppDriver.settle(teams), "Bluefin Studio", "2 Users");
        ((FragmentActivity) teams).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, TeamOverviewFragment.newInstance(new ArrayList<>())).commitNow();
        // The list's count is 0 once the fragment is rebuilt from an empty team list.
        assertEquals(0, ((android.widget.ListView) teams.findViewById(R.id.team_overview_list)).getCount());
    }

    @Test
    public void aTeamCountThatFailsAfterTheTeamsListIsReplacedIsDropped() {
        // The people-count call for the team is dropped from before the list opens, so the error
        // dialog appears on the first load.
        AppDriver.server().dropNext("organizations/people/organization", 50);
        try {
            Activity teams = openFromMenu(signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie"), R.string.drawer_item_team);
            android.support.v7.app.AlertDialog failed = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The neutral button retries, which fails again while the drop stays set.
            failed.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick(); // Retry, still failing
            ((FragmentActivity) teams).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, TeamOverviewFragment.newInstance(new ArrayList<>())).commitNow();
            AppDriver.settle(teams);
            // No newer dialog has appeared, so the retried count that failed after the fragment
            // was replaced raised no second error.
            assertEquals(failed, ShadowDialog.getLatestDialog());
        } finally {
            AppDriver.server().dropNext("organizations/people/organization", 0);
        }
    }

    @Test
    public void theAdminMakesAMemberAnAdmin() {
        Activity detail = openTeam();
        detail.findViewById(R.id.team_detail_user_list).performClick();
        Activity members = AppDriver.settle(detail);
        tapRow(members, R.id.team_add_user_list, "Sam Taylor");
        android.widget.ListView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
        // Picks the sheet's first option, which the final assertion shows makes Sam an
        // administrator.
        sheet.performItemClick(sheet.getAdapter().getView(0, null, sheet), 0, 0);
        members.findViewById(R.id.team_add_user_save_button).performClick();
        AppDriver.settle(members);
        // Saving finishes the members screen, and its result is then passed back to the detail
        // screen.
        assertTrue(members.isFinishing());
        shadowOf(detail).receiveResult(members.getIntent(), shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        AppDriver.settle(detail);
        detail.findViewById(R.id.team_detail_user_list).performClick();
        // Compares every text in order, so any extra, missing or reordered row or role fails the
        // test.
        assertEquals("[Add team member, Jamie Rivera, Administrator, Sam Taylor, Administrator, Add User, Save]",
                AppDriver.texts(AppDriver.settle(detail)).toString());
    }

    @Test
    public void teamDirectoryOpensTheTeamsPublicProfile() {
        Activity directory = tap(connectTab(), "Teams");
        shows(directory, "Bluefin Studio");
        Activity profile = tap(directory, "Bluefin Studio");
        assertEquals(TeamProfileActivity.class, profile.getClass());
        shows(profile, "Small product studio making shop apps.", "Lisbon", "Mobile apps");
    }

    private static Activity createTeam(String name) {
        Activity teams = openFromMenu(signedInHome("jamie.rivera@bluefin.example", "bluefin-jamie"), R.string.drawer_item_team);
        // Opens team creation, fills in the name and presses next. With a usable name the payment
        // screen follows; with a blank name the create screen stays.
        teams.findViewById(R.id.team_overview_next_button).performClick();
        Activity create = AppDriver.settle(teams);
        ((EditText) create.findViewById(R.id.team_create_detail_editName)).setText(name);
        create.findViewById(R.id.team_create_detail_next_button).performClick();
        return AppDriver.settle(create);
    }

    @Test
    public void createATeamAddPeopleLaterAndFillItsProfileWithASpecialty() {
        Activity payment = createTeam("Harbour Makers");
        payment.findViewById(R.id.payment_method_next_button).performClick();
        Activity add = AppDriver.settle(payment);
        shows(add, "Jamie Rivera", "Administrator");
        add.findViewById(R.id.team_add_user_next_button).performClick();
        Activity form = AppDriver.settle(add);
        assertEquals(TeamProfileFormActivity.class, form.getClass());
        ((EditText) form.findViewById(R.id.aboutEditText)).setText("Tools and benches for members.");

        form.findViewById(R.id.flexboxLayout).performClick();
        Activity search = AppDriver.settle(form);
        ((EditText) search.findViewById(R.id.input_new_item_edit_text)).setText("mob");
        AppDriver.settle(search);
        tap(search, "Mobile apps");
        search.findViewById(R.id.save_button).performClick();
        // Passes the chosen specialty back to the profile form before it is saved.
        shadowOf(form).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        shadowOf(form).clickMenuItem(R.id.action_save);
        AppDriver.settle(form);
        assertTrue(form.isFinishing());
        // The new team is looked up through the connect tab's Teams directory, so its profile is
        // read as other members would see it.
        Activity profile = tap(tap(connectTab(), "Teams"), "Harbour Makers");
        shows(profile, "Tools and benches for members.", "Mobile apps");
    }

    @Test
    public void aTeamWithoutANameIsNotCreated() {
        Activity create = createTeam("   ");
        assertEquals(TeamCreateDetailActivity.class, create.getClass());
        // The blank name is refused with a toast, and the create screen stays open.
        assertEquals("No name given.", ShadowToast.getTextOfLatestToast());
    }
}
