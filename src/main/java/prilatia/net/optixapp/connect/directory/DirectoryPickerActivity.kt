/*
 * Lets the user choose one member from the directory and returns that member to the caller as an
 * activity result. Callers start it through pick with a request code. A member click puts the
 * Member under EXTRA_PICKED_MEMBER with RESULT_OK and finishes the activity. Going back instead
 * finishes without that extra. Because this activity hosts the directory list, the list fragment
 * leaves out the current user.
 */
package prilatia.net.optixapp.connect.directory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import prilatia.net.optixapp.R

class DirectoryPickerActivity : DirectoryFilterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setupToolbar, which looks up the toolbar inside it.
        setContentView(R.layout.activity_pick_member)
        setupToolbar()
    }

    /**
     * Overrides the parent's member-click handling so that a click ends the activity with the
     * chosen member.
     */
    override fun onMemberClicked(member: Member) {
        val intent = Intent()
        intent.putExtra(EXTRA_PICKED_MEMBER, member)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        assert(supportActionBar != null)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        // This menu is inflated before super, so any items the parent adds come after these.
        inflater.inflate(R.menu.action_menu_search_with_close_icon, menu)
        super.onCreateOptionsMenu(menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // back press
                onBackPressed()
                // Up navigation is consumed and treated as a back press.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {

        /**
         * The key under which the caller reads the picked member from the result intent.
         */
        val EXTRA_PICKED_MEMBER = "extra:picked_member"


        fun pick(activity: Activity, requestCode: Int) {
            val pickerIntent = Intent(activity, DirectoryPickerActivity::class.java)

            // Records the caller's class name, relative to its package, under the "parent" extra.
            pickerIntent.putExtra("parent", activity.localClassName)

            activity.startActivityForResult(pickerIntent, requestCode)
        }
    }

}
