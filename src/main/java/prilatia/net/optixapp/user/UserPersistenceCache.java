/*
 * Keeps favourite workspaces and organizations in memory on top of InMemoryCache, passing reads
 * through filterStaleObjects. Favourites live in a plain Optional; the toggle methods set the
 * workspace flag and edit the saved list in place. Organizations sit in a map keyed by
 * organization id inside a timestamped Optional. getOrganization first points that Optional at a
 * team id.
 */
package prilatia.net.optixapp.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.persistence.InMemoryCache;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.PersistenceUtil;

class UserPersistenceCache extends InMemoryCache implements UserLocalDataStore {
    private final InMemoryCache.Optional<List<Workspace>> favoriteWorkspaces = new InMemoryCache.Optional<List<Workspace>>
            () {
        @Override
        public boolean isUpToDate() {
            // The list counts as current once any list, even an empty one, has been saved. Before
            // that, the toggles change only the workspace flag.
            return favoriteWorkspaces.getObject() != null;
        }
    };

    private final OrganizationsOptional organizationsOptional = new OrganizationsOptional();

    public UserPersistenceCache(PersistenceUtil persistenceUtil) {
        super();
    }

    //Favorite Workspaces
    public Flowable<List<Workspace>> getFavoriteWorkspaces() {
        // Reads the Optional at subscription time, so a list saved after this call but before
        // subscribing is still seen.
        return Flowable.fromCallable(new Callable<InMemoryCache.Optional<List<Workspace>>>() {
            @Override
            public InMemoryCache.Optional<List<Workspace>> call() throws Exception {
                return favoriteWorkspaces;
            }
        }).compose(this.<List<Workspace>>filterStaleObjects());
    }

    @Override
    public Workspace setFavoriteWorkspace(Workspace workspace) {
        workspace.isFavorite = true;
        // The saved list is edited in place, so it must be mutable. contains uses Workspace
        // equality, which keeps duplicates out.
        if (favoriteWorkspaces.isUpToDate() && !favoriteWorkspaces.getObject().contains(workspace)) {
            favoriteWorkspaces.getObject().add(workspace);
        }
        return workspace;
    }

    @Override
    public Workspace unFavoriteWorkspace(Workspace workspace) {
        workspace.isFavorite = false;
        if (favoriteWorkspaces.isUpToDate() && favoriteWorkspaces.getObject().contains(workspace)) {
            favoriteWorkspaces.getObject().remove(workspace);
        }
        return workspace;
    }

    public void saveFavoriteWorkspaces(List<Workspace> workspaces) {
        // Stores the caller's list itself, which later toggles mutate; passing null makes the
        // favourites not current again.
        favoriteWorkspaces.setObject(workspaces);
    }

    //Organization
    @Override
    public Flowable<Organization> getOrganization(int teamId) {
        // withTeamId runs when this method is called, not at subscription, because Flowable.just
        // takes an already computed value.
        return Flowable.just(organizationsOptional.withTeamId(teamId))
                .compose(this.<Organization>filterStaleObjects())
                .subscribeOn(Schedulers.computation());
    }

    @NonNull
    @Override
    public Flowable<Organization> saveOrganization(final Organization organization) {
        return Flowable.fromCallable(new Callable<Organization>() {
            @Override
            public Organization call() throws Exception {

                // This runs only on subscription, so nothing is stored until the returned Flowable
                // is subscribed.
                organizationsOptional.setObject(organization);
                return organization;
            }
        }).subscribeOn(Schedulers.computation());
    }

    private final class OrganizationsOptional extends InMemoryCache.TimestampedOptional<Organization> {

        private final Map<String, Organization> values = new HashMap<>();
        /**
         * Holds the team selected by the last withTeamId call. isUpToDate and getObject both read
         * it, so every caller shares it.
         */
        private String teamId = null;

        OrganizationsOptional() {
            // Passes a three-minute lifetime, 180000 ms, to the timestamped parent.
            super(TimeUnit.MINUTES.toMillis(3));
        }

        OrganizationsOptional withTeamId(final int teamId) {
            this.teamId = String.valueOf(teamId);
            return this;
        }

        @Override
        public boolean isUpToDate() {
            // Requires both the parent's check and an entry for the selected team. With no team
            // selected, the null key finds nothing.
            return super.isUpToDate() && values.containsKey(teamId);
        }

        @Override
        public void setObject(@Nullable Organization value) {
            // Keys by the organization's own id, so getOrganization(7) finds it only when
            // organizationId is 7. A null value throws NullPointerException.
            values.put(String.valueOf(value.organizationId), value);
        }

        @Nullable
        @Override
        public Organization getObject() {
            return values.get(teamId);
        }
    }
}
