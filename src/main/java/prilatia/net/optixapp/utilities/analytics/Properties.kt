/*
 * Values reported under the space_type parameter to tell rooms from desks.
 */
package prilatia.net.optixapp.utilities.analytics

class Properties {
  companion object {
    const val SPACE_TYPE_ROOM: String = "room"
    const val SPACE_TYPE_DESK: String = "desk"
  }
}
