/*
 * Signals a closed workspace, with a default message when none is given.
 */
package prilatia.net.optixapp.bookings.model

class WorkspaceClosedException(message: String = "Workspace is closed"): Exception(message)
