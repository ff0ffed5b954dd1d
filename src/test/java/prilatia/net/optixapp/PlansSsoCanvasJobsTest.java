/*
 * Robolectric tests run from the app's screens: plan subscription at sign-in, adding a card or
 * bank account through a web form, SSO and OAuth sign-in, canvas pages, declining plan offers, and
 * editing a team's invoicing details. The browser helpers fetch the URL a WebView was last told to
 * load over real HTTP, post its form, and then invoke the app's JavaScript interface by reflection
 * with the text of the page's result. The screen helpers walk view trees, tap rows and deliver
 * activity results by hand. Tests change venue settings on the server, and endProcess puts them
 * back and clears the API client singleton, so each test starts from the same state.
 */
package prilatia.net.optixapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.canvas.ui.CanvasWebViewActivity;
import prilatia.net.optixapp.login.OAuthLoginWebviewActivity;
import prilatia.net.optixapp.onboarding.OnboardingOverviewActivity;
import prilatia.net.optixapp.onboarding.onBoardingPayment.PlanPaymentConfirmationActivity;
import prilatia.net.optixapp.onboarding.onBoardingPlan.PlanOnboardingActivity;
import prilatia.net.optixapp.payments.ui.SpreedlyWebViewActivity;

/**
 * Plan subscription at sign-in, adding a card through the payment provider's form, SSO and LinkedIn sign-in and
 * canvas pages, run from the app's screens against the stand-in server. Robolectric's web view loads nothing, so
 * the test plays its browser: it opens the page the app loads, sends its form and runs the call the page makes
 * into the app's JavaScript interface.
 */
@RunWith(RobolectricTestRunner.class)
public class PlansSsoCanvasJobsTest {

    @After
    public void endProcess() throws ReflectiveOperationException {
        // The Volley client keeps the first test's application (and its signed-in member) for the JVM.
        java.lang.reflect.Field volley = prilatia.net.optixapp.api.APIService.class.getDeclaredField("instance");
        // Clearing the static instance makes the next test build a new client for its own
        // application.
        volley.setAccessible(true);
        volley.set(null, null);
        // These restore the values the other tests rely on: no plan required, social login off,
        // SSO disabled, and cards as the only payment method.
        AppDriver.server().venueSetting("membership.require_member_plan", 0);
        AppDriver.server().venueSetting("membership.social_login", 0);
        AppDriver.server().venueSetting("sign_on_methods.sso.enabled", false);
        AppDriver.server().venueSetting("payment_gateway.payment_methods", java.util.Collections.singletonList("card"));
        AppDriver.endProcess();
    }

    // ------------------------------------------------------------ the browser of the app's web views

    /** The page the web view was last told to load, fetched: {url, html}. */
    private static String[] open(WebView web) throws Exception {
        // A GET (no form body) of the URL the shadow WebView recorded as last loaded.
        return http(shadowOf(web).getLastLoadedUrl(), null);
    }

    /** Sends the page's form (its hidden fields and these name/value pairs) and follows a redirect: {url, html}. */
    private static String[] send(String[] page, String... fields) throws Exception {
        // Builds a urlencoded body: first every hidden input, which must be written exactly as
        // name then value in double quotes, then the given name/value pairs. For example,
        // "amount1", "0.32" appends "amount1=0.32&"; a trailing '&' is left in place. The body is
        // posted back to the URL the page came from.
        StringBuilder body = new StringBuilder();
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(page[1]);
        while (hidden.find()) body.append(hidden.group(1)).append('=').append(URLEncoder.encode(unescape(hidden.group(2)), "UTF-8")).append('&');
        for (int i = 0; i < fields.length; i += 2) body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        return http(page[0], body.toString());
    }

    private static String[] http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are followed by hand, so the URL returned is the final page's own URL, which
        // callers use as the page's address.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only a 302 is followed, and it is re-requested as a GET with no body.
        if (c.getResponseCode() == 302) return http(c.getHeaderField("Location"), null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int b; (b = in.read()) >= 0; ) bytes.write(b);
        }
        // Returns {url actually read, body decoded as UTF-8}.
        return new String[]{url, bytes.toString("UTF-8")};
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** The text of the page's result element. */
    private static String result(String html) {
        // DOTALL lets the result span lines, and the reluctant group stops at the first closing
        // pre. A page without a result element fails the test and prints the page.
        Matcher m = Pattern.compile("<pre id=\"result\">(.*?)</pre>", Pattern.DOTALL).matcher(html);
        assertTrue(html, m.find());
        return unescape(m.group(1));
    }

    /** Runs a page's call into the app, e.g. "Android.canvasCommand", with its argument. */
    private static void call(WebView web, String call, String argument) throws Exception {
        // "Android.canvasCommand" splits into the interface name "Android" and the method
        // "canvasCommand", which must take exactly one String.
        String[] parts = call.split("\\.");
        Object iface = shadowOf(web).getJavascriptInterface(parts[0]);
        java.lang.reflect.Method m = iface.getClass().getMethod(parts[1], String.class);
        // setAccessible lets the method be invoked even when the interface's class is not public.
        m.setAccessible(true);
        m.invoke(iface, argument);
    }

    /** Runs the script of a result page (a call handed the result element's text). */
    private static void runScript(WebView web, String html) throws Exception {
        // Takes the first "<script>Name.method(" in the page as the call to make, and passes it
        // the text of the result element.
        Matcher m = Pattern.compile("<script>(\\w+\\.\\w+)\\(").matcher(html);
        assertTrue(html, m.find());
        call(web, m.group(1), result(html));
    }

    /** Presses the page's button with this label (a call handed its data-json). */
    private static void press(WebView web, String[] page, String label) throws Exception {
        // The button must carry data-call and then a single-quoted data-json before its exact
        // label, and the data-json text is passed unchanged as the argument.
        Matcher m = Pattern.compile("<button data-call=\"([^\"]*)\" data-json='([^']*)'[^>]*>" + Pattern.quote(label) + "</button>").matcher(page[1]);
        assertTrue(page[1], m.find());
        call(web, m.group(1), m.group(2));
    }

    // ------------------------------------------------------------ screens

    private static List<String> texts(View v) {
        List<String> t = new ArrayList<>();
        // A depth-first walk that lists each TextView's text before its children's, so buttons are
        // included too.
        if (v instanceof TextView) t.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return t;
    }

    private static <T> T find(View v, Class<T> type) {
        // Returns the first match in depth-first order, or null when the tree has none.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static Activity click(Activity screen, View button) {
        button.performClick();
        // settle returns the activity now in front, which may be a new screen or the same one.
        return AppDriver.settle(screen);
    }

    /** Taps the list row that shows this text. */
    private static Activity tapRow(Activity a, ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Row views are built fresh by the adapter rather than read from the list's children,
            // so this works even before the list has been laid out. The first row whose texts
            // contain the text as a substring is clicked.
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return AppDriver.settle(a);
            }
        }
        throw new AssertionError("no row " + text + " in " + a);
    }

    /** Hands the result of a screen the app started for a result back to the screen that started it. */
    private static Activity returnResult(Activity from, Activity to) {
        ShadowActivity done = shadowOf(from);
        // The screen must already be finishing. The request intent is the one `to` started for a
        // result, so `to` must have started exactly that one.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, done.getResultCode(), done.getResultIntent());
        return AppDriver.settle(to);
    }

    /** Starts the app signed out and goes through the intro to the first sign-in screen. */
    private static Activity signInScreen(Class<? extends Activity> type) {
        Activity screen = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Taps the intro's primary button up to three times, stopping as soon as the wanted screen
        // is shown.
        for (int i = 0; i < 3 && !type.isInstance(screen); i++) screen = click(screen, screen.findViewById(R.id.onboarding_primary_button));
        assertEquals(AppDriver.texts(screen).toString(), type, screen.getClass());
        return screen;
    }

    /** Signs a member in and starts the app at Home. */
    private static HomeActivity home(String email, String password) {
        Activity screen = AppDriver.signIn(email, password);
        // Onboarding after sign-in is skipped with its done button when it appears.
        if (screen instanceof OnboardingOverviewActivity) click(screen, screen.findViewById(R.id.doneButton)); // Sam's details can wait
        return AppDriver.find(HomeActivity.class);
    }

    private static HomeActivity jamiesHome() {
        return home("jamie.rivera@bluefin.example", "bluefin-jamie");
    }

    /** Opens the menu tab's item with this title. */
    private static Activity openFromMenu(HomeActivity home, int title) {
        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) home.findViewById(R.id.navigation)).setCurrentItem(3);
        AppDriver.settle(home);
        android.support.v7.widget.RecyclerView menu = home.findViewById(R.id.navList);
        // Measuring and laying out the RecyclerView makes it create child views, which it does not
        // have otherwise. The tall height brings every item into view.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 20000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Clicks every item with a text equal to the title, not just containing it.
            if (texts(menu.getChildAt(i)).contains(home.getString(title))) menu.getChildAt(i).performClick();
        }
        return AppDriver.settle(home);
    }

    /** The shown list with this id (a pager keeps its other pages' lists too). */
    private static ListView shownList(View v, int id) {
        // isShown skips copies of the list kept on pages that are not visible.
        if (v.getId() == id && v.isShown()) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = shownList(((ViewGroup) v).getChildAt(i), id);
            if (l != null) return l;
        }
        return null;
    }

    /** The texts of all rows of the list, as its adapter draws them. */
    private static String rows(ListView list) {
        // Concatenates each row's text list as written by toString, for substring checks and
        // failure messages.
        String shown = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown += texts(list.getAdapter().getView(i, null, list));
        return shown;
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void memberWithoutAPlanPicksOneAtSignInAndSubscribes() {
        // Requiring a plan makes sign-in open the onboarding overview with a plan step.
        AppDriver.server().venueSetting("membership.require_member_plan", 1);
        Activity screen = SignInJobsTest.submit(signInScreen(LoginEmailActivity.class), R.id.emailTextField, "alex.morgan@harbourworks.example", R.id.next_button);
        SignInJobsTest.submit(screen, R.id.passwordTextField, "harbour-admin", R.id.login_button);
        OnboardingOverviewActivity overview = AppDriver.find(OnboardingOverviewActivity.class);
        Activity plans = tapRow(overview, (ListView) overview.findViewById(R.id.onBoarding_overview_list), overview.getString(R.string.OnBoardingOverview_plan_title));
        assertEquals(PlanOnboardingActivity.class, plans.getClass());
        View card = ((ViewGroup) plans.findViewById(R.id.viewPager)).getChildAt(0);
        card.findViewById(R.id.confirm_button).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle(plans);
        // The duration picker is a support dialog fragment tagged "numberPicker"; confirming it
        // unchanged leaves the plan with no end date.
        DialogFragment duration = (DialogFragment) ((FragmentActivity) plans).getSupportFragmentManager().findFragmentByTag("numberPicker");
        duration.getDialog().findViewById(R.id.dialogOKButton).performClick();   // no end date
        AppDriver.settle(plans);
        // The plan screen's result goes back to the overview, so its done button moves on to
        // payment.
        returnResult(plans, overview);
        Activity confirm = click(overview, overview.findViewById(R.id.doneButton));
        assertEquals(PlanPaymentConfirmationActivity.class, confirm.getClass());
        List<String> priced = AppDriver.texts(confirm);   // the plan's price, prorated, with its tax
        assertTrue(priced.toString(), priced.contains("Flex 10") && priced.contains("Tax"));
        click(confirm, confirm.findViewById(R.id.doneButton));
        // The plans list is then opened from the menu to check that the new plan is shown as the
        // member's.
        Activity plansNow = openFromMenu(AppDriver.find(HomeActivity.class), R.string.drawer_item_plans);
        String mine = rows(shownList(plansNow.getWindow().getDecorView(), R.id.plans_list_view));
        assertTrue(mine, mine.contains("Flex 10"));
    }

    /** Opens Jamie's own payment methods and taps the row after the cards that adds one. */
    private static Activity addPaymentMethod(ListView[] cards) {
        Activity main = openFromMenu(jamiesHome(), R.string.drawer_item_payment_methods);
        Activity methods = tapRow(main, (ListView) main.findViewById(R.id.mainPaymentMethodsListView), "Visa ending 4242");
        cards[0] = methods.findViewById(R.id.paymentsListView);
        // The adapter ends with a footer, so the row before it, count - 2, is the one that adds a
        // payment method.
        int add = cards[0].getAdapter().getCount() - 2;   // the footer follows
        cards[0].performItemClick(cards[0].getAdapter().getView(add, null, cards[0]), add, 0);
        return AppDriver.settle(methods);
    }

    private static <T> T fragment(Activity a, Class<T> type) {
        // Returns the first attached support fragment of the type, and fails when there is none.
        for (android.support.v4.app.Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void memberAddsACardThroughThePaymentProvidersForm() throws Exception {
        ListView[] cards = new ListView[1];
        Activity form = addPaymentMethod(cards);
        assertEquals(SpreedlyWebViewActivity.class, form.getClass());
        WebView web = find(form.getWindow().getDecorView(), WebView.class);
        String[] page = open(web);
        // The first submission uses a number the form rejects, so the app must only toast and keep
        // the form open; the second one succeeds.
        runScript(web, send(page, "full_name", "Jamie Rivera", "number", "4000 0566 5566 5557", "month", "12", "year", "2029", "cvv", "123")[1]);
        assertEquals("The card number is not valid.", ShadowToast.getTextOfLatestToast());   // a mistyped number: the form stays
        assertTrue(!form.isFinishing());
        runScript(web, send(page, "full_name", "Jamie Rivera", "number", "4000 0566 5566 5556", "month", "12", "year", "2029", "cvv", "123")[1]);
        assertEquals(form.getString(R.string.SpreedlyWebview_payment_method_added_successfully), ShadowToast.getTextOfLatestToast());
        returnResult(form, AppDriver.find(prilatia.net.optixapp.payments.ui.PaymentMethodsActivity.class));
        // The list reference kept from before the form opened must now show the new card.
        assertTrue(rows(cards[0]), rows(cards[0]).contains("5556"));
    }

    @Test
    public void memberAddsABankAccountAndValidatesItWithTheMicroDeposits() throws Exception {
        // Allowing bank accounts makes adding a method open a bottom sheet to choose the kind.
        AppDriver.server().venueSetting("payment_gateway.payment_methods", java.util.Arrays.asList("card", "bank_account"));
        ListView[] cards = new ListView[1];
        Activity methods = addPaymentMethod(cards);
        android.support.v7.widget.RecyclerView kinds = fragment(methods, prilatia.net.optixapp.payments.ui.OptionSelectionBottomSheetFragment.class)
                .getView().findViewById(R.id.recyclerView);
        // Laid out so that the sheet's RecyclerView has child views that tap can find.
        kinds.measure(0, 0);
        kinds.layout(0, 0, 1080, 1000);
        Activity form = tap(methods, kinds, "Add bank account");
        WebView web = find(form.getWindow().getDecorView(), WebView.class);
        runScript(web, send(open(web), "full_name", "Jamie Rivera", "routing_number", "021000021", "account_number", "000123456789")[1]);
        AppDriver.settle(form);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // unverified
        AppDriver.settle(form);
        returnResult(form, methods);
        assertTrue(rows(cards[0]), rows(cards[0]).contains("6789"));

        // Tapping the new account opens an edit sheet whose first option starts validation in
        // another web form.
        tapRow(methods, cards[0], "6789");
        ListView options = fragment(methods, prilatia.net.optixapp.fragments.EditBottomSheetFragment.class).getView().findViewById(R.id.listView);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);   // validate
        form = AppDriver.settle(methods);
        web = find(form.getWindow().getDecorView(), WebView.class);
        // The two amounts are posted to the validation form, and its result page runs the call
        // that reports success.
        runScript(web, send(open(web), "amount1", "0.32", "amount2", "0.45")[1]);
        assertEquals(form.getString(R.string.SpreedlyWebview_payment_method_verified_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberSignsInThroughTheVenuesSso() throws Exception {
        // The map replaces the whole sso setting; endProcess later resets only its enabled flag.
        Map<String, Object> sso = new HashMap<>();
        sso.put("enabled", true);
        sso.put("url", "{base}/sso-idp.example/sso/login/");
        AppDriver.server().venueSetting("sign_on_methods.sso", sso);
        Activity screen = signInScreen(LoginMethodSelectionActivity.class);
        screen = click(screen, screen.findViewById(R.id.sso_button));
        assertEquals(LoginSsoActivity.class, screen.getClass());
        WebView web = screen.findViewById(R.id.webview);
        String[] reply = send(open(web), "email", "jamie.rivera@bluefin.example", "password", "bluefin-jamie");
        // The web view loads nothing, so the page-finished callback is run by hand with the final
        // URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, reply[0]);
        // The app answers by loading a javascript: URL that reads the first pre element, and the
        // test plays that step with the same text from the page it fetched.
        assertEquals("javascript:ResponseViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);", shadowOf(web).getLastLoadedUrl());
        call(web, "ResponseViewer.showHTML", result(reply[1]));
        AppDriver.settle(screen);
        AppDriver.find(HomeActivity.class);
    }

    @Test
    public void memberSignsInWithLinkedIn() throws Exception {
        // Social login on makes the OAuth sign-in button available.
        AppDriver.server().venueSetting("membership.social_login", 1);
        Activity email = signInScreen(LoginEmailActivity.class);
        Activity oauth = click(email, email.findViewById(R.id.linkedin_login));
        assertEquals(OAuthLoginWebviewActivity.class, oauth.getClass());
        WebView web = find(oauth.getWindow().getDecorView(), WebView.class);
        runScript(web, send(open(web), "email", "jamie.rivera@bluefin.example", "password", "linkedin-pass")[1]);
        AppDriver.settle(oauth);
        // The OAuth screen's result goes back to the e-mail screen, which must then reach Home.
        returnResult(oauth, email);
        AppDriver.find(HomeActivity.class);
    }

    private static View textView(View v, String text) {
        // Matches a TextView's text exactly, not as a substring.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View t = textView(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps the first shown text that sits in a tappable item (itself or a clickable parent inside the list). */
    private static Activity tap(Activity screen, View v, String text) {
        // Climbs from the matching text through its parents, stopping at a RecyclerView, and
        // clicks the first clickable one. A match with no clickable parent is passed over and the
        // search goes on.
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p instanceof View && !(p instanceof android.support.v7.widget.RecyclerView); p = (View) p.getParent()) {
                if (p.isClickable()) return click(screen, p);
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            Activity next = tap(screen, ((ViewGroup) v).getChildAt(i), text);
            if (next != null) return next;
        }
        return null;
    }

    /**
     * Runs this test at a fixed screen size given by resource qualifiers.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w1200dp-h2000dp")
    public void canvasTileOpensTheEventsPageWhichOpensAndClosesItsRsvpCanvas() throws Exception {
        HomeActivity home = jamiesHome();
        View bookRoom = textView(home.getWindow().getDecorView(), "Book a room");
        while (!(bookRoom instanceof android.support.v7.widget.RecyclerView)) bookRoom = (View) bookRoom.getParent();
        android.support.v7.widget.RecyclerView actions = (android.support.v7.widget.RecyclerView) bookRoom;
        // Scrolls to the last quick action so that the later tiles get bound to views.
        actions.scrollToPosition(actions.getAdapter().getItemCount() - 1);
        AppDriver.settle(home);
        Activity events = tap(home, actions, "Events");   // the canvas tile of the quick actions
        assertEquals(AppDriver.texts(home).toString(), CanvasWebViewActivity.class, events.getClass());
        WebView web = find(events.getWindow().getDecorView(), WebView.class);
        String[] page = open(web);
        assertTrue(page[0], page[0].contains("location_id=1201"));
        press(web, page, "RSVP for Friday drinks");
        Activity rsvp = AppDriver.settle(events);
        // The RSVP opens as a second canvas screen on top, and pressing its Done button must
        // finish it.
        assertTrue(rsvp != events && rsvp instanceof CanvasWebViewActivity);
        WebView modal = find(rsvp.getWindow().getDecorView(), WebView.class);
        page = open(modal);
        assertTrue(page[0], page[0].contains("event_id=friday-drinks"));
        press(modal, page, "Done");
        AppDriver.settle(rsvp);
        assertTrue(rsvp.isFinishing());
    }

    /** The row of the plans list that offers this plan (marked "!"), or -1. */
    private static int offer(ListView list, String plan) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            // An offered plan's row shows both the plan name and "!".
            if (row.contains(plan) && row.contains("!")) return i;
        }
        return -1;
    }

    /** Declines the offer of this plan from the plans list; afterwards it is no longer offered. */
    private static void declineOffer(HomeActivity home, String plan) {
        Activity plans = openFromMenu(home, R.string.drawer_item_plans);
        ListView list = shownList(plans.getWindow().getDecorView(), R.id.plans_list_view);
        int row = offer(list, plan);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Activity detail = AppDriver.settle(plans);
        click(detail, detail.findViewById(R.id.decline_button));
        assertTrue(detail.isFinishing());
        // The plans list is opened again, so it is reloaded after the decline.
        plans = openFromMenu(home, R.string.drawer_item_plans);
        list = shownList(plans.getWindow().getDecorView(), R.id.plans_list_view);
        assertEquals(rows(list), -1, offer(list, plan));
    }

    @Test
    public void memberDeclinesAPlanOffer() {
        declineOffer(home("sam.taylor@bluefin.example", "bluefin-sam"), "Resident");
    }

    @Test
    public void teamAdminDeclinesThePlanOfferedToTheTeam() {
        declineOffer(jamiesHome(), "Fixed desk");
    }

    /** The platform geocoder's service, standing in for the device's: a small gazetteer of Lisbon streets. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Gazetteer {
        /**
         * Replaces the platform geocoder's lookup for this test's shadow config. It matches
         * streets by case-insensitive prefix with the text before the first comma: "Rua Aug" finds
         * only the first street, and an empty name finds both. max is ignored.
         */
        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocationName(String name, int max) {
            List<android.location.Address> found = new ArrayList<>();
            for (String[] street : new String[][]{{"Rua Augusta 100", "1100-053"}, {"Avenida da Liberdade 110", "1269-046"}}) {
                if (!street[0].toLowerCase().startsWith(name.split(",")[0].trim().toLowerCase())) continue;
                android.location.Address a = new android.location.Address(java.util.Locale.UK);
                a.setAddressLine(0, street[0] + ", " + street[1] + " Lisboa");
                a.setLocality("Lisboa");
                a.setPostalCode(street[1]);
                a.setCountryName("Portugal");
                found.add(a);
            }
            return found;
        }
    }

    /** Types the text into a text input dialog and confirms it. */
    private static void enter(Activity screen, String text) {
        // Expects the latest dialog to be a text input dialog with the app's edit and OK views.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialogEditTextView)).setText(text);
        dialog.findViewById(R.id.dialogOKButton).performClick();
        AppDriver.settle(screen);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Gazetteer.class)
    public void teamAdminEditsTheTeamsTaxNumberAndBillingAddress() {
        HomeActivity home = jamiesHome();
        View footer = teamInvoicingDetails(home);
        click(home, footer.findViewById(R.id.tax_number_layout));
        enter(home, "PT515000301");
        click(home, footer.findViewById(R.id.address_unit_layout));
        enter(home, "Piso 2");
        // The last shown activity is the payment methods screen opened by teamInvoicingDetails,
        // and it starts the address search.
        Activity methods = AppDriver.shown.get(AppDriver.shown.size() - 1);
        Activity search = click(methods, footer.findViewById(R.id.address_street_layout));
        // The query field is the action view of the search item in the screen's toolbar menu.
        android.support.v7.widget.SearchView query = (android.support.v7.widget.SearchView) ((android.support.v7.widget.Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        query.setQuery("Rua Aug", false);
        AppDriver.settle(search);
        android.support.v7.widget.RecyclerView found = search.findViewById(R.id.recyclerView);
        found.measure(0, 0);
        // Laid out so the result list creates child views; the first child is the first geocoded
        // street.
        found.layout(0, 0, 1080, 2000);
        click(search, found.getChildAt(0));
        returnResult(search, methods);
        // Opening the screens again reloads the team, so the texts reflect what was saved.
        String saved = texts(teamInvoicingDetails(home)).toString();   // as the server now has the team
        assertTrue(saved, saved.contains("PT515000301") && saved.contains("Piso 2") && saved.contains("Rua Augusta 100, 1100-053 Lisboa"));
    }

    /** The invoicing and address rows under the team's payment methods (Teams, the team, its payment method). */
    private static View teamInvoicingDetails(HomeActivity home) {
        Activity teams = openFromMenu(home, R.string.drawer_item_team);
        Activity team = tapRow(teams, shownList(teams.getWindow().getDecorView(), R.id.team_overview_list), "Bluefin Studio");
        Activity methods = click(team, team.findViewById(R.id.team_detail_payment_method));
        ListView list = methods.findViewById(R.id.paymentsListView);
        // The adapter's last item is the footer holding the tax and address rows. It is built
        // fresh by getView and is not attached to the list.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }
}
