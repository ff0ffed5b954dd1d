/*
 * Builds the HTML consent messages for login, sign-up, SSO, terms-update and location screens,
 * plus an Agree/Disagree dialog for the venue list. Each text links to TermsUpdateActivity paths;
 * most also add a link to the current venue's terms, whose name is read from
 * APIVenueService.venue. The companion builders are static and rebuild the string on every call,
 * so they reflect whichever venue is current at that time. show() is an instance method: it
 * renders the venue-list text as Spanned HTML, makes its links tappable, widens the dialog and
 * tints its buttons.
 */
package prilatia.net.optixapp.login

import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.WindowManager
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.more.TermsUpdateActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.utilities.AppUtil

class TermsUtil {
    companion object {
        @JvmStatic
        fun getVenueListTermsText(): String {
            // With no current venue the name is empty, so the link text becomes just "'s Terms".
            val name = APIVenueService.venue?.name ?: ""
            return "<p>By tapping 'Agree', you agree to the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                    "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                    "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">$name's Terms</a>.</p>"
        }
        @JvmStatic
        fun getLoginTermsText(hasSocialLogin: Boolean): String {
            val name = APIVenueService.venue?.name ?: ""
            // Both branches link the same three pages; only the lead-in sentence changes to name
            // the social login options when hasSocialLogin is true.
            return when {
                hasSocialLogin -> {
                    "<p>By continuing, or logging in via Facebook, Google, or Linkedin, you agree to the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                            "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                            "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">$name's Terms</a>.</p>"
                }
                else -> {
                    "<p>By continuing you agree to the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                            "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                            "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">$name's Terms</a>.</p>"

                }
            }
        }
        /**
         * Unlike getLoginTermsText, this variant leaves out the venue terms link and does not read
         * the venue at all.
         */
        @JvmStatic
        fun getContainerLoginTermsText(hasSocialLogin: Boolean): String {
            return when {
                hasSocialLogin -> {
                    "<p>By continuing, or logging in via Facebook, Google, or Linkedin, you agree to the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                            "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a>.</p>"

                }
                else -> {
                    "<p>By continuing you agree to the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                            "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a>.</p>"
                }
            }
        }
        @JvmStatic
        fun getSSOTermsText(): String {
            val name = APIVenueService.venue?.name ?: ""
            return "<p>By tapping 'Use organization login', you agree to the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                    "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\"> Privacy Policy</a> " +
                    "as well as <a href=\"" + TermsUpdateActivity.PATH_VENUE_TOS + "\">$name's Terms</a>.</p>"
        }
        /**
         * Links only the terms of service and privacy pages; the venue terms link is not part of
         * this text.
         */
        @JvmStatic
        fun getUpdateTermsText(): String {
            val name = APIVenueService.venue?.name
            return "<p>We value your privacy, and want to give you more control over how we collect your personal data.</p>" +
                    "<p>To address the European data protection law known as the General Data Protection Regulation (GDPR), " +
                    "we've updated the Workhive <a href=\"" + TermsUpdateActivity.PATH_TOS + "\">Terms of Service</a> " +
                    "and <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\">Privacy Policy</a> " +
                    "to better explain our relationship with our users. " +
                    "To continue, please agree to the new terms.</p>"
        }
        /**
         * A single paragraph with one link, to the privacy policy page.
         */
        @JvmStatic
        fun getLocationTermsText(): String {
            return "<p>Location services allows this app to gather and use data indicating your approximate location. For all use cases, read our <a href=\"" + TermsUpdateActivity.PATH_PRIVACY + "\">Privacy Policy</a>.</p>"
        }

    }

    /**
     * Dismissing the dialog or tapping a button is handled entirely by the two listeners passed
     * in; show() returns nothing and keeps no reference to the dialog.
     */
    fun show(activity: GenericActivity?, okListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        // Returns without showing anything when there is no activity or it is not resumed, so no
        // dialog is attached to an activity in the background.
        if (activity == null || !activity.isActivityResumed()) return
        val builder = AlertDialog.Builder(activity)
        val message = getVenueListTermsText()
        builder.setTitle("Agree to terms?")
        builder.setMessage(Html.fromHtml(message))
        builder.setPositiveButton("AGREE", okListener)
        builder.setNegativeButton("DISAGREE", cancelListener)
        val alertDialog = builder.create()
        alertDialog.show()
        // Dialog width is the screen width minus the horizontal margins
        val width = AppUtil.getScreenWidth(activity) - AppUtil.dpToPixel(86f)
        // Copies the dialog window's current attributes and then replaces only the width. For
        // example, if dpToPixel(86f) returns 258 on a screen 1080 pixels wide, the width is 822.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(alertDialog.window?.attributes)
        lp.width = width
        alertDialog.window?.attributes = lp
        // Without a clickable text view using LinkMovementMethod, the anchors from Html.fromHtml
        // would display as links but do nothing when tapped.
        val messageText = alertDialog.findViewById<TextView>(android.R.id.message)
        if (messageText != null) {
            messageText.isClickable = true
            messageText.setLineSpacing(0f, 1.2f)
            messageText.movementMethod = LinkMovementMethod.getInstance()
        }
        // All three buttons get the primary colour; no neutral button is set, so that lookup is
        // expected to find nothing, and the safe call skips it.
        val cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        cancelButton?.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        val agreeButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        agreeButton?.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        val neutralButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
        neutralButton?.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
    }

}
