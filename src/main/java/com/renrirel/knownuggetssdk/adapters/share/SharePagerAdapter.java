/*
 * Builds the pages of a share pager from a list of titles. A title matching the recent-contacts
 * string gets a users list, a title matching the groups string gets a groups list, and any other
 * title gets a blank view. Each list view is created the first time its page is instantiated and
 * is then kept and reused. The selection getters read from these cached views and return empty
 * results until the views exist. setTitles must be called before the pager asks for a count or a
 * page, and the two flags only apply if set before the matching view is first built.
 */
package com.renrirel.knownuggetssdk.adapters.share;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.share.AllGroupsListView;
import com.renrirel.knownuggetssdk.views.share.UsersListView;

import java.util.ArrayList;
import java.util.List;

public class SharePagerAdapter extends PagerAdapter {

   /**
    * Holds the titles that set both the page count and which view each position shows.
    */
   private List<String> titles;
   private AllGroupsListView allGroupsListView;
   private UsersListView usersListView;
   private boolean isShiftCreation;
   private boolean isChatForward;
   
   @Override
   public int getCount() {
      return titles.size();
   }
   
   @Override
   public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
      // Each page object is its own view, so identity comparison is enough.
      return view == o;
   }
   
   @Override
   public CharSequence getPageTitle(int position) {
      return titles.get(position);
   }
   
   @Override
   public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      // Only detaches the view; the cached list keeps its state and is added back when the page is
      // instantiated again.
      container.removeView((View) object);
   }
   
   @NonNull
   @Override
   public Object instantiateItem(@NonNull ViewGroup container, int position) {
      String title = titles.get(position);
      Context context = container.getContext();
      // Titles are compared with the string resources ignoring case, so "Groups" and "groups" pick
      // the same page.
      if (title.equalsIgnoreCase(context.getString(R.string.recent_contacts))) {
         
         // Create the users list view on first use
         if (usersListView == null) {
            usersListView = new UsersListView(container.getContext());
            usersListView.initialize(isShiftCreation);
         }
         
         // Add the view to the parent
         container.addView(usersListView);
         return usersListView;
      } else if (title.equalsIgnoreCase(context.getString(R.string.groups))) {
         if (allGroupsListView == null) {
            allGroupsListView = new AllGroupsListView(container.getContext(), isChatForward, false, null);
         }
         container.addView(allGroupsListView);
         return allGroupsListView;
      }
      // Unrecognised titles get a fresh blank view on every call.
      return new View(container.getContext());
   }
   
   /**
    * Does nothing before the users page is first instantiated, so users passed earlier are
    * dropped.
    */
   public void setUsersInUsersListView(ArrayList<User> users) {
      if (this.usersListView != null) {
         this.usersListView.setAdapter(users);
      }
   }
   
   public List<String> getSelectedUsers() {
      if (this.usersListView != null) {
         return this.usersListView.getSelectedUsers();
      }
      return new ArrayList<>();
   }
   
   public List<User> getSelectedUser() {
      if (this.usersListView != null) {
         return this.usersListView.getSelectedUser();
      }
      return new ArrayList<>();
   }
   
   
   /**
    * Returns false until the users page has been built.
    */
   public boolean isOpenShift() {
      if (this.usersListView != null) {
         return this.usersListView.isOpenShiftSelected();
      }
      return false;
   }
   
   public void setShiftCreation(boolean shiftCreation) {
      isShiftCreation = shiftCreation;
   }
   
   public void setTitles(List<String> titles) {
      this.titles = titles;
   }
   
   
   public void setIsChatForward(boolean isChatForward) {
      this.isChatForward = isChatForward;
   }
   
   public List<String> getSelectedGroups() {
      if(allGroupsListView!=null){
         return allGroupsListView.getSelectedGroups();
      }
      return new ArrayList<>();
   }
}
