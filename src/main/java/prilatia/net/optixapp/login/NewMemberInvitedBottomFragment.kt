/*
 * Bottom sheet for a user who may have been invited under another email address. It shows the
 * entered email, lets the exit button close the sheet, and lets the register link go ahead with
 * that email. The register link calls the same host hook as NewMemberBottomFragment's register
 * button.
 */
package prilatia.net.optixapp.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.widgets.ScrollableBottomFragment

class NewMemberInvitedBottomFragment : ScrollableBottomFragment() {

    /**
     * Stays empty if the "email" argument is missing, and both texts then show a blank address.
     */
    private var email : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_login_invited, container, false)

        email = arguments?.getString("email") ?: ""

        val mayBeInvitedTextView = findTextView(view,R.id.detailTextView)
        mayBeInvitedTextView.setText("You entered $email but you may have been invited with another email address.")

        val exitButton = view.findViewById<Button>(R.id.exitButton)

        // Dismisses only; the host hears nothing, so the user goes back to try another email.
        exitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        val registerTextView = findTextView(view,R.id.registerTextView)
        registerTextView.setText("Register using $email")

        registerTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The host activity must be a LoginContainerBaseActivity, or the cast throws
                // ClassCastException. With no activity attached, only the dismiss below runs.
                activity?.apply {
                    (activity as LoginContainerBaseActivity).loginFromNewMemberBottomFragment()
                }

                dismiss()
            }

        })

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun doneButtonPressed(){
        dismiss()
    }

    companion object {

        /**
         * Puts the email under the "email" key that onCreateView reads back.
         */
        @JvmStatic
        fun newInstance(email: String) =
            NewMemberInvitedBottomFragment().apply {
                arguments = Bundle().apply {
                    putString("email", email)
                }
            }
    }

}
