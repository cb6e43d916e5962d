/*
 * Builds an emoji keyboard from an inflated view: a ViewPager backed by EmojiPagerAdapter for the
 * emoji pages, and a SmartTabLayout whose tabs are image icons. The constructor stores its
 * arguments and then calls setupViews, which wires adapter, tab provider and scroll listener in
 * one pass. The tab provider records each category icon view in tabIcons as tabs are created, and
 * the page-change listener later reads that array to swap icons between their normal and activated
 * drawables. The caller's EmojiListener is handed to the adapter; getKeyboardLayout exposes the
 * root RelativeLayout found in the given view.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.EmojiListener;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.adapters.EmojiPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class EmojiKeyboardView {
    private RelativeLayout keyboardLayout;
    private View view;
    private EmojiListener listener;
    private AppCompatActivity activity;
    /**
     * Six slots, one per category page, indexed by tab position 0 to 5. They are filled by the tab
     * provider when the tabs are built and read by onPageScrolled. Position 6 is not stored here,
     * so its icon is never switched.
     */
    private ImageView[] tabIcons = new ImageView[6];

    public EmojiKeyboardView(final AppCompatActivity activity, View view, EmojiListener listener) {
        this.listener = listener;
        this.view = view;
        this.activity = activity;
        // Looked up once; if the given view has no R.id.emoji_keyboard child, this stays null and
        // getKeyboardLayout returns null.
        this.keyboardLayout = (RelativeLayout) view.findViewById(R.id.emoji_keyboard);
        // Runs last so that view, activity and listener, which setupViews reads, are already
        // assigned.
        this.setupViews();
    }

    private void setupViews() {
        // The adapter gets the activity's support fragment manager and receives the listener
        // before it is attached to the pager.
        final EmojiPagerAdapter adapter = new EmojiPagerAdapter(this.activity.getSupportFragmentManager());
        adapter.setListener(this.listener);
        final ViewPager viewPager = (ViewPager) this.view.findViewById(R.id.emoji_viewpager);
        viewPager.setAdapter(adapter);
        final SmartTabLayout smartTabLayout = (SmartTabLayout) this.view.findViewById(R.id.emoji_tabs);
        final LayoutInflater inflater = LayoutInflater.from(this.activity);
        // The provider is registered before setViewPager at the end, because SmartTabLayout builds
        // its tabs when the pager is attached. Each tab is a fresh ImageView inflated from
        // rsc_emoji_tab_icon_view without attaching it to the parent.
        smartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(final ViewGroup viewGroup, final int position, final PagerAdapter pagerAdapter) {
                final ImageView imageView = (ImageView) inflater.inflate(R.layout.rsc_emoji_tab_icon_view, viewGroup, false);
                // Every handled case below overwrites this, so the zero is never passed to
                // setImageResource.
                int iconResId = 0;
                // Positions 0 to 5 get a category icon in its normal state and are remembered in
                // tabIcons. Position 6 gets the delete icon and is not remembered. Any other
                // position returns the inflated view with no image set.
                switch (position) {
                    case 0: {
                        EmojiKeyboardView.this.tabIcons[0] = imageView;
                        iconResId = R.drawable.ic_emoji_recent_light_normal;
                        break;
                    }
                    case 1: {
                        EmojiKeyboardView.this.tabIcons[1] = imageView;
                        iconResId = R.drawable.ic_emoji_people_light_normal;
                        break;
                    }
                    case 2: {
                        EmojiKeyboardView.this.tabIcons[2] = imageView;
                        iconResId = R.drawable.ic_emoji_nature_light_normal;
                        break;
                    }
                    case 3: {
                        EmojiKeyboardView.this.tabIcons[3] = imageView;
                        iconResId = R.drawable.ic_emoji_objects_light_normal;
                        break;
                    }
                    case 4: {
                        EmojiKeyboardView.this.tabIcons[4] = imageView;
                        iconResId = R.drawable.ic_emoji_places_light_normal;
                        break;
                    }
                    case 5: {
                        EmojiKeyboardView.this.tabIcons[5] = imageView;
                        iconResId = R.drawable.ic_emoji_symbols_light_normal;
                        break;
                    }
                    case 6: {
                        iconResId = R.drawable.sym_keyboard_delete_holo_dark;
                        break;
                    }
                    // Returns early so that setImageResource is not reached with the unassigned
                    // icon id.
                    default: {
                        return imageView;
                    }
                }
                imageView.setImageResource(iconResId);
                return imageView;
            }
        });
        // Only onPageScrolled does work; selection and scroll-state callbacks are left empty, so
        // the highlight is driven entirely by scroll events.
        smartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int page) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                // ViewPager passes the index of the leftmost visible page, so the highlight
                // follows that page during a drag. For example, swiping from page 1 toward page 2
                // keeps icon 1 activated until page 2 becomes the leftmost page. Each case sets
                // all six icons, activating only the one at position and resetting the rest to
                // normal, so no stale highlight is left behind. Positions above 5 match no case
                // and change nothing. All six tabIcons entries must already be filled by the tab
                // provider.
                switch (position) {
                    case 0: {
                        EmojiKeyboardView.this.tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_activated);
                        EmojiKeyboardView.this.tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        EmojiKeyboardView.this.tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        EmojiKeyboardView.this.tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        EmojiKeyboardView.this.tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        EmojiKeyboardView.this.tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    }
                    case 1: {
                        EmojiKeyboardView.this.tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        EmojiKeyboardView.this.tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_activated);
                        EmojiKeyboardView.this.tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        EmojiKeyboardView.this.tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        EmojiKeyboardView.this.tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        EmojiKeyboardView.this.tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    }
                    case 2: {
                        EmojiKeyboardView.this.tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        EmojiKeyboardView.this.tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        EmojiKeyboardView.this.tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_activated);
                        EmojiKeyboardView.this.tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        EmojiKeyboardView.this.tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        EmojiKeyboardView.this.tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    }
                    case 3: {
                        EmojiKeyboardView.this.tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        EmojiKeyboardView.this.tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        EmojiKeyboardView.this.tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        EmojiKeyboardView.this.tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_activated);
                        EmojiKeyboardView.this.tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        EmojiKeyboardView.this.tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    }
                    case 4: {
                        EmojiKeyboardView.this.tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        EmojiKeyboardView.this.tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        EmojiKeyboardView.this.tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        EmojiKeyboardView.this.tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        EmojiKeyboardView.this.tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_activated);
                        EmojiKeyboardView.this.tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_normal);
                        break;
                    }
                    case 5: {
                        EmojiKeyboardView.this.tabIcons[0].setImageResource(R.drawable.ic_emoji_recent_light_normal);
                        EmojiKeyboardView.this.tabIcons[1].setImageResource(R.drawable.ic_emoji_people_light_normal);
                        EmojiKeyboardView.this.tabIcons[2].setImageResource(R.drawable.ic_emoji_nature_light_normal);
                        EmojiKeyboardView.this.tabIcons[3].setImageResource(R.drawable.ic_emoji_objects_light_normal);
                        EmojiKeyboardView.this.tabIcons[4].setImageResource(R.drawable.ic_emoji_places_light_normal);
                        EmojiKeyboardView.this.tabIcons[5].setImageResource(R.drawable.ic_emoji_symbols_light_activated);
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
        // Attaching the pager is the step that triggers tab creation through the provider
        // registered above.
        smartTabLayout.setViewPager(viewPager);
    }

    /**
     * Returns the RelativeLayout found in the constructor, not the whole inflated view.
     */
    public RelativeLayout getKeyboardLayout() {
        return this.keyboardLayout;
    }
}
