/*
 * Homepage group of WorkspaceItem entries. It passes the fixed key "bookable" as Group's first
 * argument, and the title, description, link and pinned values unchanged.
 */
package prilatia.net.optixapp.homepage.model.sections

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.WorkspaceItem

class AvailabilitySection(title: String?,
                          description: String?,
                          linkTarget: String?,
                          linkText: String?,
                          pinned: Boolean?,
                          val items: List<WorkspaceItem>) : Group("bookable", title, description, linkTarget, linkText, pinned)
