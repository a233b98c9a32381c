/*
 * Builds and edits the navigation drawer's data and header. getNavDrawerItem assembles the
 * top-level menu and a submenu map keyed by each entry's localized title. The hide methods later
 * remove entries from a NavDrawerAdapter's lists and call notifyDataSetChanged so the drawer
 * redraws. setHeader fills the header views from a User, falling back to values stored in
 * AccountPrefs for the organization name and phone.
 */
package com.renrirel.knownuggets.service.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.adapters.navDrawer.NavDrawerAdapter;
import com.renrirel.knownuggets.service.models.NavDrawerItem;
import com.renrirel.knownuggets.service.models.NavMenu;
import com.renrirel.knownuggets.service.models.NavSubmenu;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavDrawerUtils {

    /**
     * The first six menu entries are always added in a fixed order; certificate and staff badge
     * are appended only when their flags in the "Knownuggets" preferences are true. Only the six
     * fixed entries get a submenu key, each holding an empty list.
     */
    public static NavDrawerItem getNavDrawerItem(Context context) {
        NavDrawerItem navDrawerItem = new NavDrawerItem();
        List<NavMenu> menu = new ArrayList<>();
        HashMap<String, List<NavSubmenu>> subMenu = new HashMap<>();


        menu.add(new NavMenu(AppResources.drawable.kn_ic_ham_completed, AppResources.string.completed_tasks));
        menu.add(new NavMenu(AppResources.drawable.kn_ic_ham_sent, AppResources.string.created_nuggets));
        menu.add(new NavMenu(AppResources.drawable.kn_ic_ham_bookmark, AppResources.string.bookmark,false));
        menu.add(new NavMenu(AppResources.drawable.kn_ic_ham_leaderboard, AppResources.string.leaderboard,false));
        menu.add(new NavMenu(AppResources.drawable.kn_ic_ham_admin, AppResources.string.admin_and_tools,false));
        menu.add(new NavMenu(AppResources.drawable.kn_ic_ham_search, AppResources.string.search,false));

        // These optional entries come after index 5, so the index-based submenu setup below is
        // never shifted by them.
        if (SharePrefUtils.getBoolean(context, "Knownuggets",  "kn_certificate_generate", false)){
            menu.add(new NavMenu(AppResources.drawable.kn_menu_certificate, AppResources.string.certificate,false));
        }
        if (SharePrefUtils.getBoolean(context,  "Knownuggets","kn_staff_badge",false)){
            menu.add(new NavMenu(AppResources.drawable.kn_ic_staff_badge_24, AppResources.string.staff_badge,false));
        }

        List<NavSubmenu> subMenuIncidents = new ArrayList<>();

        subMenuIncidents.add(new NavSubmenu(AppResources.drawable.ic_warning_77, AppResources.string.reported_incidents));
        subMenuIncidents.add(new NavSubmenu(AppResources.drawable.ic_completed_tasks_77, AppResources.string.completed_tasks));
        subMenuIncidents.add(new NavSubmenu(AppResources.drawable.ic_account_box_77, AppResources.string.created_nuggets));

        // Keys are resolved strings, not resource ids, so lookups must use the same localized text
        // and a key changes with the device language.
        subMenu.put(context.getString(menu.get(0).getMenuStrRes()), new ArrayList<NavSubmenu>());
        subMenu.put(context.getString(menu.get(1).getMenuStrRes()), new ArrayList<NavSubmenu>());
        subMenu.put(context.getString(menu.get(2).getMenuStrRes()), new ArrayList<NavSubmenu>());
        subMenu.put(context.getString(menu.get(3).getMenuStrRes()), new ArrayList<NavSubmenu>());
        subMenu.put(context.getString(menu.get(4).getMenuStrRes()), new ArrayList<NavSubmenu>());
        subMenu.put(context.getString(menu.get(5).getMenuStrRes()), new ArrayList<NavSubmenu>());

        navDrawerItem.setMenu(menu);
        navDrawerItem.setSubmenu(subMenu);

        return navDrawerItem;
    }

    public static View getView(Context context,int layout) {
        try {
            // The layout is inflated with no parent, so the root's layout params are not applied;
            // any failure returns null, which callers must check.
            View audioView = LayoutInflater.from(context).inflate(layout,null);
            return audioView;
        } catch (Exception e) {
            return null;
        }

    }

    public static void setHeader(Context context, User user, SimpleDraweeView imgDP,
                                 TextView txtUsername, TextView txtPhone, TextView txtOrganization) {

        try {
            // A failure to load the avatar is printed and does not stop the remaining header
            // fields from being filled.
            ImageLoaderUtils.setProgressiveProImage(imgDP, user.getAvatar());
        }catch (Exception e){
            e.printStackTrace();
        }
        txtUsername.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

        // user.getPhone() must not be null here or below; an empty phone leaves the view for the
        // stored-phone fallback at the end.
        if (!user.getPhone().equals("")) {
            txtPhone.setText(user.getPhone());
        }

        try {
            String organizationName = AccountPrefs.getCurrentOrgName(AccountPrefs.getCurrentDbKey());
            Log.d("sharedPref","Nav gettingKey");
            // The stored credentials are looked up only when the saved organization name is
            // missing or an empty string.
            if (organizationName!=null && !organizationName.isEmpty()) {
            } else {
               organizationName  = AccountPrefs.getDbCredentials(AccountPrefs.getCurrentDbKey()).getOrgName();
                              }
            // An organization named "default", in any case, is not shown, and the view keeps its
            // previous text. If the fallback lookup throws or yields null, the exception is
            // printed and the name is skipped.
            if (!organizationName.equalsIgnoreCase("default")){

                txtOrganization.setText(organizationName);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The stored phone for the current account key is used only when the user object has none.
        if (user.getPhone().equals("")) {
            String phone = AccountPrefs.getPhoneNumber(AccountPrefs.getCurrentDbKey());
            if (phone != null && !phone.isEmpty()) {
                txtPhone.setText(phone);
            }

        }
    }

    public static void hideIncidentReportingInNavDrawer(Context context, NavDrawerAdapter navDrawerAdapter) {
        if (navDrawerAdapter != null && navDrawerAdapter.getSubMenu() != null && !navDrawerAdapter.getSubMenu().isEmpty()) {
            // Submenus are looked up by the localized my_content title. If that key is absent or
            // its list is empty, nothing is removed, but the adapter is still notified.
            if (navDrawerAdapter.getSubMenu().get(context.getString(AppResources.string.my_content)) != null && !navDrawerAdapter.getSubMenu().get(context.getString(AppResources.string.my_content)).isEmpty()) {
                for (NavSubmenu navSubmenu : navDrawerAdapter.getSubMenu().get(context.getString(AppResources.string.my_content))) {
                    if (context.getString(AppResources.string.reported_incidents).equalsIgnoreCase(context.getString(navSubmenu.getSubmenuStrRes()))) {
                        // Only the first entry whose title matches reported_incidents ignoring
                        // case is removed. The break ends the loop right after, so the list is not
                        // iterated again once it has been modified.
                        navDrawerAdapter.getSubMenu().get(context.getString(AppResources.string.my_content)).remove(navSubmenu);
                        break;
                    }
                }
            }
            navDrawerAdapter.notifyDataSetChanged();
        }
    }

    public static void hideIncidentReportingInNavDrawerMenu(NavDrawerAdapter navDrawerAdapter) {
        if (navDrawerAdapter != null && navDrawerAdapter.getMenu() != null && !navDrawerAdapter.getMenu().isEmpty()) {
                // List.remove(Object) drops an entry only if NavMenu's equals treats the newly
                // built item as equal, and at most the first equal entry is removed.
                navDrawerAdapter.getMenu().remove(new NavMenu(AppResources.drawable.ic_warning_77,AppResources.string.reported_incidents));
         navDrawerAdapter.notifyDataSetChanged();
        }
    }

    public static void hideLeaderboardInNavDrawerMenu(NavDrawerAdapter navDrawerAdapter){
        if (navDrawerAdapter != null && navDrawerAdapter.getMenu() != null && !navDrawerAdapter.getMenu().isEmpty()) {
            navDrawerAdapter.getMenu().remove(new NavMenu(AppResources.drawable.ic_leaderboard_77,AppResources.string.leaderboard));
            navDrawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same removal rule as above, with the caller supplying the item to compare.
     */
    public static void hideMenuInNavDrawerMenu(NavDrawerAdapter navDrawerAdapter, NavMenu navMenu) {
        if (navDrawerAdapter != null && navDrawerAdapter.getMenu() != null && !navDrawerAdapter.getMenu().isEmpty()) {
            navDrawerAdapter.getMenu().remove(navMenu);
            navDrawerAdapter.notifyDataSetChanged();
        }
    }

    public static void hideSentMessagesInNavDrawerMenu(NavDrawerAdapter navDrawerAdapter) {
        if (navDrawerAdapter != null && navDrawerAdapter.getMenu() != null && !navDrawerAdapter.getMenu().isEmpty()) {
            navDrawerAdapter.getMenu().remove(new NavMenu(AppResources.drawable.ic_account_box_77,AppResources.string.created_nuggets));
            navDrawerAdapter.notifyDataSetChanged();
        }
    }
}
