/*
 * Builds one page per tab title, choosing the page kind by comparing the title with the localized
 * groups and roles strings; any other title gets the contacts page. The flags and preselected
 * groups are read only when a page is built, so they must be set before the pager creates pages.
 * The adapter keeps a reference to the live page of each kind and clears it in destroyItem. The
 * selection getters read through those references and return empty lists when a page is not alive.
 * Contacts and roles are cached so that a page rebuilt later still receives them.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.share.AllGroupsListView;
import com.renrirel.knownuggetssdk.views.share.RolesListView;
import com.renrirel.knownuggetssdk.views.share.UsersListView;
import com.renrirel.knownuggetssdk.views.share.model.Roles;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the share screen, one per tab title: recent contacts (UsersListView), groups
 * (AllGroupsListView) and roles (RolesListView). Contacts and roles given before their page exists
 * are applied when it is built.
 */
public class ShareTabsAdapter extends PagerAdapter {

    /**
     * The titles set both the page count and the kind of each page. A null list counts as zero
     * pages.
     */
    private List<String> tabTitles = new ArrayList<>();
    private boolean showOnlyUsers;
    private boolean chatForward;
    private boolean singleSelect;
    private ArrayList<String> preselectedGroups;

    /**
     * Each field holds the most recently built page of its kind, or null after destroyItem removes
     * it.
     */
    private UsersListView usersListView;
    private AllGroupsListView groupsListView;
    private RolesListView rolesListView;
    private List<User> contacts;
    private List<Roles> roles;

    public void setShowOnlyUsers(boolean showOnlyUsers) {
        this.showOnlyUsers = showOnlyUsers;
    }

    public void setChatForward(boolean chatForward) {
        this.chatForward = chatForward;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setPreselectedGroups(ArrayList<String> preselectedGroups) {
        this.preselectedGroups = preselectedGroups;
    }

    public void setTabTitles(List<String> tabTitles) {
        this.tabTitles = tabTitles;
        // Without this notification the ViewPager would keep the old page count.
        notifyDataSetChanged();
    }

    public void setContacts(List<User> contacts) {
        // The contacts are stored even when the page is live, so a rebuilt page gets the same
        // list.
        this.contacts = contacts;
        if (usersListView != null) {
            usersListView.setAdapter(contacts);
        }
    }

    public void setRoles(List<Roles> roles) {
        this.roles = roles;
        if (rolesListView != null) {
            rolesListView.setRolesListInRV(roles);
        }
    }

    @Override
    public int getCount() {
        return tabTitles == null ? 0 : tabTitles.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < getCount() ? tabTitles.get(position) : null;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        String title = tabTitles.get(position);
        View page;
        // Only an exact match with the localized string selects groups or roles. Any other text,
        // including a different case, falls through to the contacts page.
        if (title.equals(context.getString(AppResources.string.groups))) {
            groupsListView = new AllGroupsListView(context, chatForward, false, preselectedGroups);
            groupsListView.singleSelect(singleSelect);
            page = groupsListView;
        } else if (title.equals(context.getString(AppResources.string.roles))) {
            rolesListView = new RolesListView(context);
            rolesListView.singleSelect(singleSelect);
            if (roles != null) {
                rolesListView.setRolesListInRV(roles);
            }
            page = rolesListView;
        } else {
            // initialize runs before singleSelect and before any contacts are handed to the page.
            usersListView = new UsersListView(context);
            usersListView.initialize(showOnlyUsers);
            usersListView.singleSelect(singleSelect);
            if (contacts != null) {
                usersListView.setAdapter(contacts);
            }
            page = usersListView;
        }
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        // Compared by identity, so only the current reference of a kind is cleared. After that,
        // the getters stop reading from a detached page.
        if (object == usersListView) {
            usersListView = null;
        } else if (object == groupsListView) {
            groupsListView = null;
        } else if (object == rolesListView) {
            rolesListView = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** The roles selected on the roles page. */
    public List<Roles> getSelection() {
        // Callers get an empty list, never null, when the roles page is not alive.
        return rolesListView != null ? rolesListView.getSelectedRoles() : new ArrayList<>();
    }

    public void clearSelection() {
        if (rolesListView != null) {
            rolesListView.clearSelectedRoles();
        }
    }

    public List<String> getSelectedUserKeys() {
        return usersListView != null ? usersListView.getSelectedUsers() : new ArrayList<>();
    }

    public List<User> getSelectedUsers() {
        return usersListView != null ? usersListView.getSelectedUser() : new ArrayList<>();
    }

    public List<String> getSelectedGroupKeys() {
        return groupsListView != null ? groupsListView.getSelectedGroups() : new ArrayList<>();
    }

    public List<String> getSelectedRoleKeys() {
        return rolesListView != null ? rolesListView.getSelectedRolesId() : new ArrayList<>();
    }

    /** True when the open-shift box of the contacts page is ticked: the shift goes to everyone. */
    public boolean isAllSelected() {
        // False whenever the contacts page is not alive.
        return usersListView != null && usersListView.isOpenShiftSelected();
    }
}
