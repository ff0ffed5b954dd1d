/*
 * Contract between the room details screen and its view model: the view model sends workspace
 * data, favourite outcomes and errors to View, and View forwards favourite toggles back.
 */
package prilatia.net.optixapp.activities.bookings

import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle

interface RoomDetailsLifecycle {
    interface View : Lifecycle.View {
        fun showWorkspaceInfo(workspace: Workspace)
        fun favoriteSuccess(workspaceId: Int)
        fun favoriteFailed(favorite: Boolean)
        fun showError(t: Throwable, fallbackMessage: String? = null)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun favoriteResource(favorite: Boolean)
    }
}
