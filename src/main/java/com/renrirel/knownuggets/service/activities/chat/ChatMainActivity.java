/*
 * Builds the chat home as a tabbed ViewPager whose pages are plain inflated layouts rather than
 * fragments. Two parallel arrays define the pages, the adapter inflates and removes them, and the
 * TabLayout takes its labels from the adapter. The "chatItem" extra picks the starting page, and a
 * picked contact opens the SDK ChatActivity.
 */
package com.renrirel.knownuggets.service.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.activities.chat.ChatActivity;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.chat.ContactListView;

/**
 * Chat home with three pages: recent chats (the SDK RecentContactsView), contacts (ContactListView)
 * and groups (GroupListView). The "chatItem" extra picks the page shown first. Recent chats and
 * groups open their conversations themselves; a picked contact opens a chat here.
 */
public class ChatMainActivity extends BaseActivity implements ContactListView.OnContactSelectedListener {

    /**
     * Index i here and in PAGE_TITLES is the same page, so both arrays need the same order and
     * length; "chatItem" counts in this order, 0 being recent chats.
     */
    private static final int[] PAGE_LAYOUTS = {
            AppResources.layout.fragment_chat,
            AppResources.layout.fragment_contact,
            AppResources.layout.fragment_group_list};
    private static final int[] PAGE_TITLES = {
            AppResources.string.recent_contacts,
            AppResources.string.contacts,
            AppResources.string.groups};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_chat_main);
        setToolbarTitle(AppResources.string.chat);

        ViewPager chatPager = findViewById(AppResources.id.chatPager);
        TabLayout chatTabs = findViewById(AppResources.id.chatTabs);
        chatPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_LAYOUTS.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Inflating with attachToRoot false returns the page itself, which is added by
                // hand and returned as the key that isViewFromObject compares by identity.
                View page = LayoutInflater.from(ChatMainActivity.this).inflate(PAGE_LAYOUTS[position], container, false);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        // With three pages the limit is 2, so every page stays attached from any position and
        // keeps its scroll position while the user swipes.
        chatPager.setOffscreenPageLimit(PAGE_LAYOUTS.length - 1);
        chatTabs.setupWithViewPager(chatPager);

        int chatItem = getIntent().getIntExtra("chatItem", 0);
        // Out-of-range values such as 5 or -1 are ignored and the pager stays on page 0.
        if (chatItem >= 0 && chatItem < PAGE_LAYOUTS.length) {
            chatPager.setCurrentItem(chatItem);
        }
    }

    @Override
    public void OnContactSelected(User contact) {
        Intent intent = new Intent(this, ChatActivity.class);
        Bundle bundle = new Bundle();
        // The picked contact goes to ChatActivity as a Serializable extra named "user".
        bundle.putSerializable("user", contact);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
