/*
 * Checks when AdBannerManager shows or hides the banner. A real CompareFavsActivity supplies the
 * context, and owning replaces the billing client with one that reports a fixed list of owned
 * products.
 */
package com.evlerio.android.wave.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.evlerio.android.wave.AppTest;
import com.evlerio.android.wave.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class AdBannerTest extends AppTest {

    @Test
    public void bannerShowsAndLoadsWhenNoNoAdsProductIsOwned() {
        CompareFavsActivity compare = Robolectric.buildActivity(CompareFavsActivity.class).setup().get();
        AdView banner = compare.findViewById(R.id.adViewCompare);

        assertEquals(View.VISIBLE, banner.getVisibility());
        // A non-null loaded request shows that loading was started on the banner.
        assertNotNull(banner.getLoadedRequest());
    }

    @Test
    public void onlyAnOwnedNoAdsProductHidesTheBanner() {
        CompareFavsActivity compare = Robolectric.buildActivity(CompareFavsActivity.class).setup().get();
        AdView banner = new AdView(compare, null);
        AdBannerManager manager = new AdBannerManager(compare);

        // Owning the test product and this other id still leaves the banner visible.
        manager.bp = owning(manager, WaveWatch.SKU_TEST, "WW_NOADS_MID");
        manager.handleAdDisplay(banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A new banner is used so the second check starts from a visible view, not from the first
        // check's result.
        banner = new AdView(compare, null);
        manager.bp = owning(manager, WaveWatch.SKU_TEST, WaveWatch.SKU_MID);
        manager.handleAdDisplay(banner);
        // Owning SKU_MID hides the banner, and the null request shows no load was started.
        assertEquals(View.GONE, banner.getVisibility());
        assertNull(banner.getLoadedRequest());
    }

    /** A billing client that owns these products: test code only, the app's own answers unpaid. */
    private static BillingProcessor owning(AdBannerManager manager, String... products) {
        return new BillingProcessor(manager.mCtx, "", null) {
            @Override
            public List<String> listOwnedProducts() {
                return Arrays.asList(products);
            }
        };
    }
}
