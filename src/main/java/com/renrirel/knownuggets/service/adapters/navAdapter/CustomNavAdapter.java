/*
 * Builds each row of a navigation list from the NavMenu list passed to setNavMenus. That call also
 * supplies the Activity whose inflater getView uses. getView inflates the row layout once per
 * recycled view and caches its child views in a DrawerItemViewHolder stored as the view tag. It
 * then sets the icon, label, red dot, phone number, user name, group title and separator from the
 * entry and its neighbours. Phone numbers depend on showPhoneNumber scanning the whole list, so
 * changing one entry can change how other rows look.
 */
package com.renrirel.knownuggets.service.adapters.navAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.NavMenu;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import java.util.ArrayList;
import java.util.List;

public class CustomNavAdapter extends ArrayAdapter<NavMenu> {
    /**
     * Backing list for getCount and getView. setNavMenus replaces it whole, and it is read as raw
     * objects, hence the NavMenu casts below.
     */
    List menus = new ArrayList<>();
    ArrayList menuBuffer = new ArrayList<>();
    /**
     * Set only by setNavMenus, not by the constructor. getView casts it to Activity, so
     * setNavMenus must be called with an Activity before rows are drawn.
     */
    Context context;

    public CustomNavAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        // The count comes from the list given to setNavMenus, not from ArrayAdapter's own items,
        // so entries added through the inherited add methods are never shown.
        return menus.size();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        DrawerItemViewHolder drawerItemViewHolder;

        if (convertView == null) {
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            drawerItemViewHolder = new DrawerItemViewHolder();

            convertView = layoutInflater.inflate(AppResources.layout.layout_nav_custom, parent, false);

            drawerItemViewHolder.menuName = (TextView) convertView.findViewById(AppResources.id.nav_menu_name);
            drawerItemViewHolder.icon = (ImageView) convertView.findViewById(AppResources.id.nav_icon);
            drawerItemViewHolder.groupTitle = (TextView) convertView.findViewById(AppResources.id.nav_group_title);
            drawerItemViewHolder.redDot = (ImageView) convertView.findViewById(AppResources.id.iv_red_dot);
            drawerItemViewHolder.separator = convertView.findViewById(AppResources.id.separator);
            drawerItemViewHolder.phoneNumber = (TextView) convertView.findViewById(AppResources.id.nav_org_phone_number);
            drawerItemViewHolder.userName = (TextView) convertView.findViewById(AppResources.id.nav_org_user_name);

            convertView.setTag(drawerItemViewHolder);

        } else {
            drawerItemViewHolder = (DrawerItemViewHolder) convertView.getTag();
        }

        NavMenu menu = (NavMenu) menus.get(position);

        if (menu != null) {

            // The title appears only on an organization entry whose predecessor is not one. For
            // [Home, Settings, OrgA, OrgB] it shows on position 2 alone, and position 0 never
            // shows it.
            if (position != 0 && (menus.size() - 1) >= position) {
                if (!((NavMenu) menus.get(position - 1)).isOrganization() && ((NavMenu) menus.get(position)).isOrganization()) {

                    drawerItemViewHolder.groupTitle.setVisibility(View.VISIBLE);
                } else
                    drawerItemViewHolder.groupTitle.setVisibility(View.GONE);

            } else {
                drawerItemViewHolder.groupTitle.setVisibility(View.GONE);
            }

            // An image resource takes priority and is drawn with 16 px padding. Otherwise a round
            // letter drawable made from the name fills the icon with no padding.
            if (menu.getImageRes() != 0) {
                int paddingTop = 16;
                int paddingLeft = 16;
                int paddingBottom = 16;
                int paddingRight = 16;
                drawerItemViewHolder.icon.setPadding(paddingTop, paddingLeft, paddingBottom, paddingRight);
                drawerItemViewHolder.icon.setImageDrawable(convertView.getResources().getDrawable(menu.getImageRes()));

            } else if (menu.getMenuName() != null && !menu.getMenuName().isEmpty()) {
                int paddingTop = 0;
                int paddingLeft = 0;
                int paddingBottom = 0;
                int paddingRight = 0;
                drawerItemViewHolder.icon.setPadding(paddingTop, paddingLeft, paddingBottom, paddingRight);
                drawerItemViewHolder.icon.setImageDrawable(getTextDrawable(menu.getMenuName()));
            }

            // A string resource likewise takes priority over the plain name for the label.
            if (menu.getMenuStrRes() != 0) {
                drawerItemViewHolder.menuName.setText(menu.getMenuStrRes());
            } else if (menu.getMenuName() != null && !menu.getMenuName().isEmpty()) {
                drawerItemViewHolder.menuName.setText(menu.getMenuName());
            }

            if (menu.isShowRedDot()) {
                drawerItemViewHolder.redDot.setVisibility(View.VISIBLE);
            } else {
                drawerItemViewHolder.redDot.setVisibility(View.GONE);
            }

            // A non-empty number is made visible only when showPhoneNumber finds two adjacent
            // organizations with different numbers. It is hidden again for the add_account entry.
            if (menu.getPhoneNumber().isEmpty()) {
                drawerItemViewHolder.phoneNumber.setVisibility(View.GONE);
            } else {
                if (showPhoneNumber(menus)) {
                    drawerItemViewHolder.phoneNumber.setVisibility(View.VISIBLE);
                    drawerItemViewHolder.phoneNumber.setText(menu.getPhoneNumber());
                    if(menu.getMenuString() == AppResources.string.add_account){
                        drawerItemViewHolder.phoneNumber.setVisibility(View.GONE);
                    }
                }
            }

            if (menu.getUsrName().isEmpty()) {
                drawerItemViewHolder.userName.setVisibility(View.GONE);
            } else {
                drawerItemViewHolder.userName.setVisibility(View.VISIBLE);
                drawerItemViewHolder.userName.setText(menu.getUsrName());
                if(menu.getMenuString() == AppResources.string.add_account){
                    drawerItemViewHolder.userName.setVisibility(View.GONE);
                }
            }

            // Only the final row shows the separator. Every other row hides it, which also resets
            // recycled views.
            if (position == menus.size() - 1) {
                drawerItemViewHolder.separator.setVisibility(View.VISIBLE);
            } else {
                drawerItemViewHolder.separator.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Stores the list by reference, so later changes to navMenus appear on the next getView.
     */
    public void setNavMenus(Context context, List<NavMenu> navMenus) {
        this.context = context;
        this.menus = navMenus;
    }

    static class DrawerItemViewHolder {
        ImageView icon;
        TextView menuName;
        TextView groupTitle;
        ImageView redDot;
        TextView phoneNumber;
        TextView userName;
        View separator;
    }

    /**
     * The caller must pass a non-empty name, as getView checks, because charAt(0) throws on "".
     * Draws that first character on a round shape coloured by ColorGenerator.MATERIAL for the full
     * string.
     */
    private TextDrawable getTextDrawable(String usrName) {
        int color = ColorGenerator.MATERIAL.getColor(usrName);
        return TextDrawable.builder().buildRound("" + usrName.charAt(0), color);
    }

    /**
     * Returns true once any two consecutive organization entries have unequal phone numbers,
     * checking pairs from indexes 0 and 1 onward. For [Home, OrgA 111, OrgB 111] it returns false;
     * changing OrgB to 222 makes it true at i = 2.
     */
    private boolean showPhoneNumber(List<NavMenu> navMenus) {
        boolean show = false;
        if (navMenus != null && navMenus.size() > 0) {
            for(int i = 1; i < navMenus.size(); i++){
                if(navMenus.get(i).isOrganization()){
                    if(navMenus.get(i-1).isOrganization()){
                        if(!navMenus.get(i).getPhoneNumber().equals(navMenus.get(i-1).getPhoneNumber())){
                            return true;
                        }
                    }
                }
            }

        }
        return show;
    }
}
