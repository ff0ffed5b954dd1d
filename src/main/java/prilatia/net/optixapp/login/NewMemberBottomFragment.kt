/*
 * Bottom sheet shown to an email the login flow treats as a new member. It reads the email from
 * its arguments, shows it, and offers three actions. Register and invited call hooks on the host
 * LoginContainerBaseActivity and then close the sheet, and the exit link only closes it. Create it
 * with newInstance so the email argument is set.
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

class NewMemberBottomFragment : ScrollableBottomFragment() {

    /**
     * Stays empty when the fragment was built without the "email" argument; the text then shows a
     * blank address.
     */
    private var email : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_new_login, container, false)

        // The key must match the one newInstance writes.
        email = arguments?.getString("email") ?: ""

        val maybeMemberTextView = findTextView(view,R.id.detailTextView)
        maybeMemberTextView.setText("You entered $email as your email address.")

        val registerButton = view.findViewById<Button>(R.id.registerButton)

        registerButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The host activity must be a LoginContainerBaseActivity, or the cast throws
                // ClassCastException. With no activity attached, the hook is skipped, but the
                // sheet is still dismissed.
                activity?.apply {
                    (activity as LoginContainerBaseActivity).loginFromNewMemberBottomFragment()
                }

                // The sheet closes after the host has been told, so the host can show its next
                // screen over it.
                dismiss()
            }

        })

        val invitedButton = view.findViewById<Button>(R.id.invitedButton)

        invitedButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Moves on to NewMemberInvitedBottomFragment through the host, which is expected
                // to open it with the same email.
                activity?.apply {
                    (activity as LoginContainerBaseActivity).openNewMemberInvitedBottomFragment()
                }

                dismiss()
            }

        })

        val exitTextView = findTextView(view,R.id.exitTextView)
        exitTextView.setText("Use a different email address")

        // Only closes the sheet, returning the user to the screen where the email was typed.
        exitTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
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
         * The only place that sets the "email" argument that onCreateView reads.
         */
        @JvmStatic
        fun newInstance(email: String) =
            NewMemberBottomFragment().apply {
                arguments = Bundle().apply {
                    putString("email", email)
                }
            }
    }

}
