/*
 * Static pass-throughs that set content description or tooltip text on a SupportMenuItem and
 * return the menu item for chaining.
 */
package menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemHelper {

    public static MenuItem setContentDescription(SupportMenuItem item, CharSequence contentDescription){
       return  item.setContentDescription(contentDescription);
    }

    public static MenuItem setTooltipText(SupportMenuItem item, CharSequence tooltipText){
       return  item.setTooltipText(tooltipText);
    }
}
