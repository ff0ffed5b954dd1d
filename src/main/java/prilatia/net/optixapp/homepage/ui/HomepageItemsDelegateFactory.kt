/*
 * Turns each homepage Group into the adapter delegate that renders it, picking the delegate by the
 * group's runtime type. Click listeners, the canvas cache, the auth manager and the location id
 * are fixed when the factory is built, and each matching delegate receives the ones it needs. A
 * group of any other type is passed to invalidArg along with its class name.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context

import prilatia.net.optixapp.canvas.data.CanvasMemoryCache
import prilatia.net.optixapp.homepage.model.BookingItem
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.homepage.model.sections.ActionsSection
import prilatia.net.optixapp.homepage.model.sections.ArticlesSection
import prilatia.net.optixapp.homepage.model.sections.AvailabilitySection
import prilatia.net.optixapp.homepage.model.sections.BookingSection
import prilatia.net.optixapp.homepage.model.sections.CanvasSection
import prilatia.net.optixapp.homepage.ui.adapters.FooterGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.LoadingGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.action.ActionItemUIModel
import prilatia.net.optixapp.homepage.ui.adapters.action.ActionSectionAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.articles.ArticleItemUIModel
import prilatia.net.optixapp.homepage.ui.adapters.articles.ArticleSectionAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.availability.AvailabilitySectionAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.booking.BookingGroupItemAdapterDelegate
import prilatia.net.optixapp.homepage.ui.adapters.canvas.CanvasSectionAdapterDelegate
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.invalidArg

/**
 * Holds one click listener per clickable section kind. The cache, auth manager and locationId are
 * shared unchanged by every canvas delegate this factory creates.
 */
class HomepageItemsDelegateFactory(override var itemClickListener: GroupItemRecyclerView.GroupItemClickListener?,
                                   private var onActionItemsClickDelegate: GroupItemRecyclerView.OnGroupItemClickListener<ActionItemUIModel>,
                                   private var onArticleItemClickListener: GroupItemRecyclerView.OnGroupItemClickListener<ArticleItemUIModel>,
                                   private var onResourceClickListener: GroupItemRecyclerView.OnGroupItemClickListener<WorkspaceItem>,
                                   private var onBookingClickListener: GroupItemRecyclerView.OnGroupItemClickListener<BookingItem>,
                                   private val canvasMemoryCache: CanvasMemoryCache,
                                   private val authManager: AuthManager,
                                   private val locationId: Int) : GroupItemRecyclerView.DelegateFactory {

    /**
     * Each call builds a new delegate, so two calls for the same group give two separate
     * instances. Kotlin tests the branches top to bottom, and the first type check that matches
     * decides the delegate.
     */
    override fun createAdapterDelegate(context: Context,
                                       group: Group): GroupItemRecyclerView.GroupAdapterDelegate = when (group) {
        is ActionsSection -> {
            // Action items are routed to onActionItemsClickDelegate, so changing that listener
            // changes what every action tile does.
            ActionSectionAdapterDelegate(items = group.items,
                                         onClickListener = onActionItemsClickDelegate)
        }
        is ArticlesSection -> {
            // Article taps go to onArticleItemClickListener, which is typed to ArticleItemUIModel.
            ArticleSectionAdapterDelegate(items = group.items,
                                          clickListener = onArticleItemClickListener)
        }
        is AvailabilitySection -> {
            // Availability entries are WorkspaceItem values, so their taps reuse
            // onResourceClickListener.
            AvailabilitySectionAdapterDelegate(items = group.items,
                                               clickListener = onResourceClickListener)
        }
        is CanvasSection -> {
            // This is the only delegate that gets the whole section as well as its items, and the
            // only one that receives the cache, auth manager and locationId.
            CanvasSectionAdapterDelegate(section = group,
                                         items = group.items,
                                         canvasMemoryCache = canvasMemoryCache,
                                         authManager = authManager,
                                         locationId = locationId)
        }
        is BookingSection -> {
            // The booking section's items are the delegate's items.
            BookingGroupItemAdapterDelegate(items = group.items, clickListener = onBookingClickListener)
        }
        is LoadingGroup -> {
            // A loading group hands its placeholder items to the delegate.
            LoadingGroupItemAdapterDelegate(items = group.items)
        }
        is FooterGroup -> {
            // The footer delegate is built with no items and no listener, so the FooterGroup's
            // contents are not read here.
            FooterGroupItemAdapterDelegate()
        }
        else -> invalidArg("Unsupported group type of ${group.javaClass}")
    }

}
