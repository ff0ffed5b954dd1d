/*
 * Declares the local store for favourite workspaces and team organizations. Reads and organization
 * saves are exposed as Flowables, while the favourite toggles return a Workspace directly.
 */
package prilatia.net.optixapp.user;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.teams.model.Organization;

interface UserLocalDataStore {
    Flowable<List<Workspace>> getFavoriteWorkspaces();

    Workspace setFavoriteWorkspace(Workspace workspace);

    Workspace unFavoriteWorkspace(Workspace workspace);

    void saveFavoriteWorkspaces(List<Workspace> workspaces);

    Flowable<Organization> getOrganization(int teamId);

    Flowable<Organization> saveOrganization(Organization organization);
}
