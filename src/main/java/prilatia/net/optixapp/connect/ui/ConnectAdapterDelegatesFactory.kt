/*
 * Picks the adapter delegate that renders each Group subtype in the grouped recycler view. Profile
 * groups are dispatched a second time on their type string. Any unmatched group or profile type
 * ends in invalidArg. Delegates that take a listener get itemClickListener as it is at creation
 * time, so assigning it later does not reach delegates that already exist.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context

import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.ArticlesGroup
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.ProfileGroup
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.homepage.ui.adapters.ArticleGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.FooterGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.LoadingGroupItemAdapterDelegate
import prilatia.net.optixapp.utilities.invalidArg

class ConnectAdapterDelegatesFactory(override var itemClickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.DelegateFactory {

    override fun createAdapterDelegate(context: Context, group: Group): GroupItemRecyclerView.GroupAdapterDelegate {
        // Checks run top to bottom and the first matching subtype wins.
        return  when (group) {
            is ActionsGroup -> {
                CallToActionItemAdapterDelegate(context, group.items, itemClickListener)
            }
            is ProfileGroup -> {
                // Exact, case-sensitive matching: "profile-list" gives the list delegate, and
                // "Profile-List" falls to invalidArg.
                when (group.type) {
                    "profile-thumbnail" -> ProfileThumbnailsItemAdapterDelegate(context, group.items, itemClickListener)
                    "profile-list" -> ProfileListItemAdapterDelegate(context, group.items, itemClickListener)
                    "profile-card" -> ProfileCardsItemAdapterDelegate(context, group.items, itemClickListener)
                    else -> invalidArg("Unsupported group type of ${group.javaClass}")
                }
            }
            is ArticlesGroup -> ArticleGroupItemAdapterDelegate(context, group.items, itemClickListener)
            is FooterGroup -> FooterGroupItemAdapterDelegate()
            is LoadingGroup -> LoadingGroupItemAdapterDelegate(group.items)
            else -> invalidArg("Unsupported group type of ${group.javaClass}")
        }
    }
}
