/*
 * Tests AdManager's banner and interstitial handling in Robolectric. setUp resets its private
 * static singleton and pending-show flag by reflection, so each getInstance call builds a fresh
 * manager. Work posted by the ad views is run by idling the main looper, and no ad has loaded
 * after that.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AdManager keeps these in static fields, which would otherwise carry a manager or a
        // pending show from one test into the next.
        setStatic("instance", null);
        setStatic("showAdPending", false);
    }

    /**
     * Writes a private static field of AdManager by name; if the field is renamed,
     * getDeclaredField throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field f = AdManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    public void bannerStaysHiddenWhileNoAdLoads() {
        AdView banner = new AdView(app);
        AdManager.getInstance(app).loadBanner(banner);
        // The banner is hidden from the moment it is loaded, before any answer arrives.
        assertEquals(View.GONE, banner.getVisibility());

        shadowOf(Looper.getMainLooper()).idle(); // the stand-in answers "no fill"
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void actionRequestStartsALoadAndShowsNothing() throws Exception {
        // The interstitial is read by reflection, since the manager has no getter for it.
        AdManager manager = AdManager.getInstance(app, true);
        Field f = AdManager.class.getDeclaredField("interstitial");
        f.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) f.get(manager);
        assertTrue(interstitial.isLoading()); // the first load starts with the manager

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitial.isLoading());

        // With nothing loaded, showRandomAd(1) starts a new load instead of showing, and no
        // activity has started once the looper runs.
        manager.showRandomAd(1);
        assertTrue(interstitial.isLoading());
        assertFalse(interstitial.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
