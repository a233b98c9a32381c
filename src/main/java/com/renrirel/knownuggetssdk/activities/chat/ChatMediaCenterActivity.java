package com.renrirel.knownuggetssdk.activities.chat;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.fragments.chat.MediaCenterDocFragment;
import com.renrirel.knownuggetssdk.fragments.chat.MediaCenterImageFragment;
import com.renrirel.knownuggetssdk.fragments.chat.MediaCenterVideosFragment;

/**
 * Media shared in a chat, in three tabs (images, videos, documents). The tab views read the chat
 * from this intent: "user" for a one-to-one chat, or "isGroup" with "groupKey" for a group.
 */
public class ChatMediaCenterActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_chat_media_center);
        setToolbarTitle(getString(AppResources.string.chat_media_center));

        ViewPager viewPager = findViewById(AppResources.id.media_center_view_pager);
        TabLayout tabLayout = findViewById(AppResources.id.media_center_Tabs);
        final String[] titles = {getString(AppResources.string.images), getString(AppResources.string.video_s), getString(AppResources.string.pdf)};
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new MediaCenterImageFragment();
                } else if (position == 1) {
                    return new MediaCenterVideosFragment();
                }
                return new MediaCenterDocFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }
}
