/*
 * Drives the signed-in app's home tab and feed under Robolectric. Each test acts on real views,
 * then checks the next started activity, the joined on-screen texts, the latest toast or the feed
 * adapter's items. Helpers find rows, scroll side lists, pick popup menu items and reach the web
 * views' JavaScript bridges. nextScreen pops the application's queue of started intents, so tests
 * call it once before a tap to drop an earlier start. AppDriver.endProcess runs after every test.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static prilatia.net.optixapp.AppDriver.textView;
import static prilatia.net.optixapp.AppDriver.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity;
import prilatia.net.optixapp.activities.bookings.RoomBookingDetailActivity;
import prilatia.net.optixapp.activities.bookings.RoomListingActivity;
import prilatia.net.optixapp.feed.adapter.FeedAdapter;
import prilatia.net.optixapp.canvas.data.Canvas;
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity;
import prilatia.net.optixapp.feed.model.BookingFeedItem;
import prilatia.net.optixapp.feed.model.EmptyFeedItem;
import prilatia.net.optixapp.feed.model.ExploreFeedItem;
import prilatia.net.optixapp.feed.model.FeedItem;
import prilatia.net.optixapp.feed.model.FooterFeedItem;
import prilatia.net.optixapp.feed.model.ProfileFeedItem;
import prilatia.net.optixapp.feed.model.WelcomeFeedItem;
import prilatia.net.optixapp.homepage.model.FooterGroup;
import prilatia.net.optixapp.homepage.ui.GroupRecyclerView;
import prilatia.net.optixapp.injector.NetworkModule;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.widgets.OptixWebViewFragment;
import prilatia.net.optixapp.feed.ui.CreatePostActivity;
import prilatia.net.optixapp.feed.ui.FeedDetailActivity;
import prilatia.net.optixapp.feed.ui.FeedLikeActivity;
import prilatia.net.optixapp.feed.ui.LocationSelectionActivity;

/** The home tab and the feed, run from MainActivity signed in as Jamie against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    /**
     * Signs in with fixed credentials and returns the HomeActivity that AppDriver then finds;
     * every test except the Gson parsing one starts here.
     */
    private static HomeActivity signedInHome() {
        AppDriver.signIn("jamie.rivera@bluefin.example", "bluefin-jamie");
        return AppDriver.find(HomeActivity.class);
    }

    /**
     * Selects bottom-navigation index 1, which these tests use as the feed tab, and lets it
     * settle. Calling it again re-selects the tab, which the paging, like and delete tests rely on
     * to see the feed reloaded.
     */
    private static RecyclerView openFeed(HomeActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(1);
        AppDriver.settle(home);
        return (RecyclerView) home.findViewById(R.id.feedRecyclerView);
    }

    /** The row (a direct child of the list) that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only the children attached right now are searched, so a row scrolled off screen is not
        // found; the tests calling this run with a tall screen qualifier.
        for (int i = 0; i < list.getChildCount(); i++) if (textView(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("no row with " + text);
    }

    /**
     * Returns the class name of one queued start, or null when the queue is empty; each call
     * consumes that entry, so a bare call drops one pending start.
     */
    private static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depth-first search: v itself if it matches, else the first match among its descendants in
     * child order, else null.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the text in the side-scrolling list of the home tab that shows the anchor text, scrolling it along. */
    private static void tapInRow(HomeActivity home, String anchor, String text) {
        // The anchor only picks which horizontal list to search; the loop below climbs from its
        // text view to the nearest RecyclerView ancestor.
        View list = textView(home.getWindow().getDecorView(), anchor);
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        // Tries positions 0, 1, 2, … until the text is attached or every position was tried; with
        // the target at position 5 of 6, it stops after scrolling to 5.
        for (int i = 0; textView(list, text) == null && i < ((RecyclerView) list).getAdapter().getItemCount(); i++) {
            ((RecyclerView) list).scrollToPosition(i);
            AppDriver.settle(home);
        }
        // Re-read after scrolling; if the text never appeared, the assert fails with every text on
        // screen in its message.
        View v = textView(list, text);
        assertTrue(text + " not in " + AppDriver.texts(home), v != null);
        while (!v.isClickable()) v = (View) v.getParent();
        // The click target may be an ancestor of the text view, hence the climb to the first
        // clickable view.
        v.performClick();
    }

    /** The row of the feed item at this adapter position, scrolled into view. */
    private static View feedRow(HomeActivity home, RecyclerView list, int position) {
        // findViewByPosition gives null for a position that isn't laid out, so the scroll and
        // settle must come first.
        list.scrollToPosition(position);
        AppDriver.settle(home);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static int indexOf(FeedAdapter adapter, Class<?> type) {
        // isInstance means a subclass of the type also matches; the first matching position wins.
        for (int i = 0; i < adapter.getItemCount(); i++) if (type.isInstance(adapter.getItemAt(i))) return i;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks the item of the booking card's menu (on the page that shows the title) with this label. */
    private static void bookingMenu(RecyclerView list, String title, int label) {
        // The card is the nearest CardView ancestor of the title; its more button opens a
        // PopupMenu that the shadow records as the latest one.
        View page = textView(list, title);
        while (!(page instanceof android.support.v7.widget.CardView)) page = (View) page.getParent();
        page.findViewById(R.id.moreButton).performClick();
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Titles are compared with the label string resolved from resources, and the match is
            // fired through the menu's click listener rather than a view click.
            if (menu.getMenu().getItem(i).getTitle().toString().equals(list.getContext().getString(label))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
    }

    /** The canvas page's web view and the app's JavaScript interface in it ("Android"). */
    private static OptixWebViewFragment.JavaScriptHandler bridge(Activity page) {
        // The cast holds on pages whose interface is the fragment's handler; the home canvas
        // section registers another interface type, cast separately in its test.
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        return (OptixWebViewFragment.JavaScriptHandler) shadowOf(web).getJavascriptInterface("Android");
    }

    /**
     * A JSON canvas command "open" whose payload names a client, an identifier and a context
     * holding an event id; one test swaps the identifier for one the page doesn't know.
     */
    private static final String RSVP = "{\"command\":\"open\",\"payload\":{\"client_id\":\"harbour-events\",\"identifier\":\"rsvp\",\"context\":{\"event_id\":\"friday-drinks\"}}}";

    /** Picks the first item of the support popup menu on screen. */
    private static void pickFirstPopupItem() {
        // This popup is a PopupWindow, not a PopupMenu, so its first item is clicked through the
        // ListView inside the latest window, which fires the list's item-click listener.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void homeTabShowsTheHomepageSectionsAndEachTapLeadsOn() {
        // The joined screen text must contain all six section labels before any tap is tried.
        HomeActivity home = signedInHome();
        String shown = AppDriver.texts(home).toString();
        for (String s : new String[]{"Quick actions", "Book a room", "Your bookings", "Sprint review", "Available now", "News from Harbour Works"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        // Drops any start queued during sign-in, so each following check sees only the start its
        // tap caused.
        nextScreen();
        press(home, "Book a room");
        assertEquals(RoomListingActivity.class.getName(), nextScreen());
        // The bookings section's "See all" leads to the member's bookings list.
        press(home, "See all");
        assertEquals(MyRoomBookingsActivity.class.getName(), nextScreen());
        press(home, "Sprint review");
        assertEquals(RoomBookingDetailActivity.class.getName(), nextScreen());
    }

    /** Rule: a feed entry that can't be read (a null type, attachments that are no list or hold no object, no object at all)
     * becomes the empty item, and the entries beside it still read. */
    @Test
    public void unreadableFeedEntriesBecomeEmptyItems() {
        // Parses with the app's own configured Gson, so its feed item type handling decides each
        // entry; the fourth entry is a bare string rather than an object.
        FeedItem[] items = new NetworkModule().providesGson().fromJson("[{\"type\": null}, {\"type\": \"post\", \"attachments\": {}},"
                + " {\"type\": \"post\", \"attachments\": [1]}, \"text\", {\"type\": \"learn-more\"}]", FeedItem[].class);
        assertEquals(5, items.length);
        // Entries 0 to 3 are each unreadable in a different way.
        for (int i = 0; i < 4; i++) assertTrue(i + ": " + items[i], items[i] instanceof EmptyFeedItem);
        // The readable entry right after them must still parse, here a learn-more entry that
        // becomes the welcome item.
        assertTrue(items[4] instanceof WelcomeFeedItem);
    }

    @Test
    public void feedShowsThePostsPagesBackToTheEndAndRefreshes() {
        HomeActivity home = signedInHome();
        RecyclerView list = openFeed(home);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // The first page's item count; later checks compare against it.
        int shown = adapter.getItemCount();
        assertTrue(AppDriver.texts(home).toString(), shown >= 4);
        assertTrue(adapter.getItemAt(2) instanceof prilatia.net.optixapp.feed.model.MessageFeedItem);

        // Scrolling far past the end asks for the next page. The count growing by exactly one,
        // with a footer at the old end, marks the feed's end.
        list.scrollBy(0, 5000);
        AppDriver.settle(home);
        assertEquals(shown + 1, adapter.getItemCount());
        assertTrue(adapter.getItemAt(shown) instanceof FooterFeedItem);

        // Reopening the tab reloads from the first page, so the count returns to its first value
        // and the footer is gone.
        openFeed(home);
        assertEquals(shown, adapter.getItemCount());
        assertFalse(adapter.getItemAt(shown - 1) instanceof FooterFeedItem);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void likeAndUnlikeAPostAndSeeWhoLikedIt() {
        HomeActivity home = signedInHome();
        RecyclerView list = openFeed(home);
        // Counting on a like count of "1" after one tap presumes the post starts with no likes.
        View post = row(list, "Left a grey umbrella in the Crane Room yesterday. Has anyone seen it?");
        post.findViewById(R.id.likeButton).performClick();
        AppDriver.settle(home);
        assertEquals("1", ((TextView) post.findViewById(R.id.likeNumberTextView)).getText().toString());

        post.findViewById(R.id.cardView).performClick();
        // The activity settle returns is used as the one now in front, here the post's detail.
        Activity detail = AppDriver.settle(home);
        assertEquals(FeedDetailActivity.class, detail.getClass());
        // After the single like the detail shows its likes label as "1 likes", which opens the
        // list of who liked it.
        press(detail, "1 likes");
        Activity likes = AppDriver.settle(detail);
        assertEquals(FeedLikeActivity.class, likes.getClass());
        assertTrue(AppDriver.texts(likes).toString(), AppDriver.texts(likes).contains("Jamie Rivera"));

        // The row is looked up again on a reopened feed instead of reusing the earlier view.
        post = row(openFeed(home), "Left a grey umbrella in the Crane Room yesterday. Has anyone seen it?");
        post.findViewById(R.id.likeButton).performClick();
        AppDriver.settle(home);
        post = row(openFeed(home), "Left a grey umbrella in the Crane Room yesterday. Has anyone seen it?");
        // A second tap on the like button unlikes, taking the count back to "0".
        assertEquals("0", ((TextView) post.findViewById(R.id.likeNumberTextView)).getText().toString());
    }

    /** The screen turns: Home is saved, ended and made again from its saved state, as Android does. */
    private static HomeActivity turn(HomeActivity home) {
        android.os.Bundle state = new android.os.Bundle();
        // Calls run in the order Android uses when recreating: pause, save state, stop, destroy.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        // The new instance reuses the old intent and is set up from the bundle filled by save, so
        // it restores rather than starting fresh.
        HomeActivity turned = org.robolectric.Robolectric.buildActivity(HomeActivity.class, home.getIntent()).setup(state).get();
        AppDriver.settle(turned);
        return turned;
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void afterTheScreenTurnsTheFeedKeepsItsTitle() {
        HomeActivity home = signedInHome();
        openFeed(home);
        home = turn(home);
        // After the restore the title must still be the feed tab's title, not the home tab's.
        assertEquals(home.getString(R.string.main_navigation_item_2_title), ((TextView) home.findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void openAPostCommentThenDeleteTheCommentAndThePost() {
        HomeActivity home = signedInHome();
        // A post by the signed-in member, so it offers a delete action in its detail.
        String mine = "Bluefin is looking for a part-time illustrator, ping me if you know someone.";
        row(openFeed(home), mine).findViewById(R.id.cardView).performClick();
        Activity detail = AppDriver.settle(home);
        assertTrue(AppDriver.texts(detail).contains(mine));

        ((EditText) detail.findViewById(R.id.formEditText)).setText("Try the print shop on Dock St");
        // Sending adds the typed text to the detail's comment list.
        detail.findViewById(R.id.sendButton).performClick();
        AppDriver.settle(detail);
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recyclerView);
        // The comment's more button opens a PopupMenu; item 0 is taken as its delete action.
        row(comments, "Try the print shop on Dock St").findViewById(R.id.moreButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        AppDriver.settle(detail);
        assertFalse(AppDriver.texts(detail).contains("Try the print shop on Dock St"));

        // The post's more button opens a list popup, not a PopupMenu, hence the ListView helper;
        // the detail finishing shows the post was deleted.
        detail.findViewById(R.id.buttonMore).performClick();
        pickFirstPopupItem();
        AppDriver.settle(detail);
        assertTrue(detail.isFinishing());
        openFeed(home);
        // The reloaded feed must no longer contain the deleted post.
        assertFalse(AppDriver.texts(home).contains(mine));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void createAPostForAChosenLocationAndSeeItInTheFeed() {
        HomeActivity home = signedInHome();
        RecyclerView list = openFeed(home);
        // The feed's first child opens the create-post screen.
        list.getChildAt(0).performClick();
        Activity create = AppDriver.settle(home);
        assertEquals(CreatePostActivity.class, create.getClass());
        ((EditText) create.findViewById(R.id.messageEditText)).setText("Board games tonight at the Docks");

        create.findViewById(R.id.locationsLayout).performClick();
        Activity locations = AppDriver.settle(create);
        assertEquals(LocationSelectionActivity.class, locations.getClass());
        press(locations, "Harbour Works Old Town");
        // Confirm finishes the location screen with a result. Robolectric does not deliver that
        // result on its own, so receiveResult hands its code and intent back to the create screen.
        shadowOf(locations).clickMenuItem(R.id.confirm);
        assertTrue(locations.isFinishing());
        shadowOf(create).receiveResult(locations.getIntent(), shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());

        shadowOf(create).clickMenuItem(R.id.action_post);
        AppDriver.settle(create);
        // Posting finishes the create screen, and the new text must then appear in the reloaded
        // feed.
        assertTrue(create.isFinishing());
        openFeed(home);
        assertTrue(AppDriver.texts(home).contains("Board games tonight at the Docks"));
    }

    /** Rule: a post cut short by leaving the screen can be sent again on coming back. */
    @Test
    public void aPostCutShortByLeavingTheScreenIsSentOnReturn() {
        HomeActivity home = signedInHome();
        openFeed(home).getChildAt(0).performClick();
        Activity create = AppDriver.settle(home);
        ((EditText) create.findViewById(R.id.messageEditText)).setText("Spare chargers are at the front desk");
        // The first send is interrupted by a pause and resume before anything settles.
        shadowOf(create).clickMenuItem(R.id.action_post);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(create);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(create);
        // The second send after resuming must go through, which the screen finishing shows.
        shadowOf(create).clickMenuItem(R.id.action_post);
        AppDriver.settle(create);
        assertTrue(create.isFinishing());
    }

    @Test
    public void anEmptyPostIsNotSentAndAnEmptyLocationChoiceIsRefused() {
        HomeActivity home = signedInHome();
        openFeed(home).getChildAt(0).performClick();
        Activity create = AppDriver.settle(home);
        // With no text the post is refused: the screen stays open and the message field gets the
        // empty-message error.
        shadowOf(create).clickMenuItem(R.id.action_post);
        AppDriver.settle(create);
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.CreatePost_empty_message),
                ((EditText) create.findViewById(R.id.messageEditText)).getError().toString());

        create.findViewById(R.id.locationsLayout).performClick();
        Activity locations = AppDriver.settle(create);
        // After this press the choice counts as empty, as the refused confirm and its toast show.
        press(locations, "Harbour Works Docks");
        AppDriver.settle(locations);
        shadowOf(locations).clickMenuItem(R.id.confirm);
        assertFalse(locations.isFinishing());
        assertEquals(locations.getString(R.string.Feed_CreatePost_Select_Location_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w1200dp-h2000dp")
    public void homeTabDeskCheckInMeetingFreeRoomAndArticleTapsAndTheFooterRow() {
        HomeActivity home = signedInHome();
        nextScreen();
        // The quick actions row is found by its "Book a room" tile, then searched for each other
        // tile.
        tapInRow(home, "Book a room", "Book a desk");
        assertTrue(nextScreen().endsWith(".RoomListingActivity"));
        // Check in starts no screen; the result is the "Checked in" text on the home tab.
        tapInRow(home, "Book a room", "Check in");
        AppDriver.settle(home);
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("Checked in"));
        tapInRow(home, "Book a room", "Book a meeting");
        assertTrue(nextScreen().endsWith(".ScheduleCreateActivity"));
        press(home, "Crane Room");
        assertTrue(nextScreen().endsWith(".BookingSchedulerActivity"));
        press(home, "How to book a meeting room");
        // The article tap starts an intent carrying a data URL ending in the help page's path, not
        // a named app screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("/pages/booking-help.html"));

        GroupRecyclerView groups = (GroupRecyclerView) home.findViewById(R.id.groupRecyclerView);
        // The last group must be the footer, and scrolling to it must give it a bound view holder.
        int last = groups.getAdapter().getItemCount() - 1;
        assertTrue(((GroupRecyclerView.GroupAdapter) groups.getAdapter()).getItem(last) instanceof FooterGroup);
        groups.scrollToPosition(last);
        AppDriver.settle(home);
        assertTrue(groups.findViewHolderForAdapterPosition(last) != null);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void feedShowsTheExploreProfileAndWelcomeCardsAndTheirTapsLeadOn() {
        HomeActivity home = signedInHome();
        RecyclerView list = openFeed(home);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        nextScreen();
        // Pairs of card type and the class-name suffix of the screen that card's tap must start.
        Object[][] cards = {{ExploreFeedItem.class, ".DirectoryActivity"}, {ProfileFeedItem.class, ".MyProfileActivity"},
                {WelcomeFeedItem.class, ".VenueLocationProfileActivity"}};
        for (Object[] card : cards) {
            // Each card is scrolled into view by its adapter position, then tapped; each check
            // pops one start.
            feedRow(home, list, indexOf(adapter, (Class<?>) card[0])).performClick();
            String next = nextScreen();
            assertTrue(card[1] + " " + next, next != null && next.endsWith((String) card[1]));
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void bookingCardOpensAndEditsABookingAndCancelsOnlyTheMembersOwn() {
        HomeActivity home = signedInHome();
        RecyclerView list = openFeed(home);
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        // Position 1 holds the booking card with three bookings on its pages.
        assertEquals(3, ((BookingFeedItem) adapter.getItemAt(1)).getBookingInfos().size());
        nextScreen();
        press(home, "Sprint review");
        assertEquals(RoomBookingDetailActivity.class.getName(), nextScreen());
        // The menu's edit item starts the booking edit screen.
        bookingMenu(list, "Sprint review", R.string.FeedFragment_booking_menu_edit);
        assertTrue(nextScreen().endsWith(".BookingEditActivity"));

        bookingMenu(list, "Flex planning", R.string.FeedFragment_booking_menu_cancel);   // Sam's; Jamie is invited
        AppDriver.settle(home);
        // Cancelling a booking the member is only invited to fails with the failure toast.
        assertEquals(home.getString(R.string.FeedFragment_booking_cancel_failed), ShadowToast.getTextOfLatestToast());
        bookingMenu(list, "Portfolio review", R.string.FeedFragment_booking_menu_cancel);
        AppDriver.settle(home);
        assertEquals(home.getString(R.string.FeedFragment_booking_cancel_successful), ShadowToast.getTextOfLatestToast());
        // Cancelling the member's own booking succeeds and takes the card from three bookings to
        // two.
        assertEquals(2, ((BookingFeedItem) adapter.getItemAt(1)).getBookingInfos().size());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void homeCanvasSectionShowsTheCanvasPageWhoseCommandOpensItsModal() {
        HomeActivity home = signedInHome();
        GroupRecyclerView groups = (GroupRecyclerView) home.findViewById(R.id.groupRecyclerView);
        // The canvas section is the last group, so it is scrolled to before its web view is
        // searched for.
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        AppDriver.settle(home);
        WebView web = find(home.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must name the events page with the location id filled in and no literal
        // {token} placeholder left.
        assertTrue(url, url.contains("/pages/canvas-events.html") && url.contains("location_id=1201") && !url.contains("{token}"));
        ((prilatia.net.optixapp.homepage.ui.adapters.canvas.CanvasJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).canvasCommand(RSVP);
        Activity rsvp = AppDriver.settle(home);
        assertEquals(CanvasWebViewActivity.class, rsvp.getClass());
        // The new canvas activity's web view must load a URL carrying the event id from the
        // command's context.
        assertTrue(shadowOf(find(rsvp.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl().contains("event_id=friday-drinks"));
    }

    @Test
    public void aCanvasPageOpenedRightAfterStartRunsItsCommandWithTheCanvasesOfTheVenueLoad() {
        HomeActivity home = signedInHome();
        // New posts seen by the background sync: the feed's first look clears the app's memory caches, canvases too.
        PersistenceUtil.setHaveSeenLatestFeed(home, false);
        openFeed(home);
        // The app starts again; only its venue load runs before the canvas page (the home tab is not opened).
        org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to 200 rounds, each 100 ms of looper time plus 50 ms of real sleep, for the
        // restarted app to start a screen after its venue load.
        for (int i = 0; i < 200 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.os.SystemClock.sleep(50);
        }
        // Empties the whole queue of started intents, so later checks see only what the canvas
        // command starts.
        while (nextScreen() != null) { }
        // The canvas URL carries token and location_id placeholders for the activity to fill; the
        // empty JSON object is passed as its third argument.
        CanvasWebViewActivity.Companion.start(home, new Canvas(AppDriver.server().baseUrl()
                + "/pages/canvas-events.html?token={token}&location_id={location_id}", "Events"), new org.json.JSONObject());
        AppDriver.settle(home);
        Activity events = AppDriver.find(CanvasWebViewActivity.class);
        bridge(events).canvasCommand(RSVP);
        Activity rsvp = AppDriver.settle(events);
        // A second canvas activity must come to the front, showing the command ran after the venue
        // load.
        assertTrue(rsvp != events && rsvp instanceof CanvasWebViewActivity);
    }

    @Test
    @Config(qualifiers = "w1200dp-h2000dp")
    public void canvasBridgeOpensTheStorePageAndRefusesBadOrUnknownCommands() {
        HomeActivity home = signedInHome();
        View actions = textView(home.getWindow().getDecorView(), "Book a room");
        while (!(actions instanceof RecyclerView)) actions = (View) actions.getParent();
        ((RecyclerView) actions).scrollToPosition(((RecyclerView) actions).getAdapter().getItemCount() - 1);
        AppDriver.settle(home);
        View tile = textView(actions, "Events");
        while (!tile.isClickable()) tile = (View) tile.getParent();
        tile.performClick();
        Activity events = AppDriver.settle(home);
        assertEquals(CanvasWebViewActivity.class, events.getClass());
        nextScreen();

        // An android_package command starts a market details intent for the named package.
        bridge(events).optixWebviewCallback("{\"command\":\"android_package\",\"url\":\"com.harbourworks.events\"}");
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.harbourworks.events", store.getDataString());
        // Text that is not JSON gets the generic callback failure toast.
        bridge(events).optixWebviewCallback("not json");
        assertEquals(events.getString(R.string.Webview_fragment_generic_callback_failure), ShadowToast.getTextOfLatestToast());
        // An identifier no canvas answers to opens nothing, so settle leaves the events page in
        // front.
        bridge(events).canvasCommand(RSVP.replace("rsvp", "tickets"));
        assertEquals(events, AppDriver.settle(events));
    }
}
