/*
 * Backs an expandable navigation drawer whose top-level rows come from the NavMenu list. Each
 * row's children come from the submenu map, keyed by the string its menuStrRes resolves to in the
 * stored context. Both collections are replaced through the setters. getGroupView and getChildView
 * inflate a layout only when no recycled view is passed in, then set text and icon from the entry.
 */
package com.renrirel.knownuggets.service.adapters.navDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.models.NavMenu;
import com.renrirel.knownuggets.service.models.NavSubmenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavDrawerAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<NavMenu> menu = new ArrayList<>();
    private HashMap<String, List<NavSubmenu>> subMenu = new HashMap<>();

    public NavDrawerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return menu.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every group's resolved title must be a key in subMenu, even for groups with no children;
        // otherwise get returns null and size() throws. The keys are strings from this context's
        // resources, so the map must use the same language.
        return subMenu.get(context.getString(menu.get(i).getMenuStrRes())).size();
    }

    @Override
    public Object getGroup(int i) {
        return menu.get(i);
    }

    @Override
    public Object getChild(int i, int j) {
        return subMenu.get(context.getString(menu.get(i).getMenuStrRes())).get(j);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return i;
    }

    @Override
    public long getChildId(int i, int j) {
        return j;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean isChildSelectable(int i, int j) {
        return true;
    }

    @Override
    public View getChildView(final int i, final int j, final boolean b, View view, ViewGroup viewGroup) {

        // The title is resolved with the parent view's context rather than the stored one.
        String title = viewGroup.getContext().getString(((NavSubmenu) getChild(i, j)).getSubmenuStrRes());
        int imgRes = ((NavSubmenu) getChild(i, j)).getImageRes();

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            // Inflating with a null parent means the root's XML layout parameters are not applied.
            view = layoutInflater.inflate(AppResources.layout.nav_list_submenu, null);
        }

        TextView textView = view.findViewById(AppResources.id.tvSubmenu);
        ImageView imageView = view.findViewById(AppResources.id.ivSubmenu);

        textView.setText(title);
        imageView.setImageResource(imgRes);

        return view;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {

        String title = viewGroup.getContext().getString(((NavMenu) getGroup(i)).getMenuStrRes());
        int imgRes = ((NavMenu) getGroup(i)).getImageRes();
        // Only entries flagged with showArrow get an arrow. b is the expanded state: the up arrow
        // shows when open, the down arrow when closed.
        boolean showImgView = ((NavMenu) getGroup(i)).isShowArrow();

        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            view = layoutInflater.inflate(AppResources.layout.nav_list_menu, null);
        }

        TextView textView = view.findViewById(AppResources.id.tvMenu);
        ImageView imageView = view.findViewById(AppResources.id.ivMenu);
        ImageView imgArrow = view.findViewById(AppResources.id.ivArrow);

        textView.setText(title);
        imageView.setImageResource(imgRes);


        if (showImgView) {
            imgArrow.setVisibility(View.VISIBLE);
            if (b) {
                imgArrow.setImageResource(AppResources.drawable.ic_arrow_up_77);
            } else {
                imgArrow.setImageResource(AppResources.drawable.ic_arrow_down_77);
            }
        } else {
            imgArrow.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Returns the live list and map, so edits through them change the adapter's data directly.
     */
    public List<NavMenu> getMenu() {
        return menu;
    }

    public HashMap<String, List<NavSubmenu>> getSubMenu() {
        return subMenu;
    }

    /**
     * The setters swap references without notifying the list view, so the caller must trigger a
     * refresh.
     */
    public void setMenu(List<NavMenu> menu) {
        this.menu = menu;
    }

    public void setSubMenu(HashMap<String, List<NavSubmenu>> subMenu) {
        this.subMenu = subMenu;
    }
}
