/*
 * Decides whether a banner ad is shown, based on the in-app products a BillingProcessor reports as
 * owned. A screen creates it, calls handleAdDisplay with its AdView, and calls Destroy when it is
 * torn down so the processor is released. The billing callbacks are empty, so purchases and errors
 * change nothing here until handleAdDisplay runs again.
 */
package com.evlerio.android.wave.app;

import android.content.Context;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class AdBannerManager {

	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";	
	Context mCtx;
	BillingProcessor bp;
	
	public AdBannerManager(Context ctx){
		mCtx = ctx;
		 bp = new BillingProcessor(ctx, "", new BillingProcessor.IBillingHandler() {
			    @Override
			    public void onProductPurchased(String productId, TransactionDetails details) {
			    }
			    @Override
			    public void onPurchaseHistoryRestored() {
			       
			    }
			    @Override
			    public void onBillingError(int errorCode, Throwable error) {
			        
			    }
			    @Override
			    public void onBillingInitialized() {
			    }
			});
	}
	
	public void handleAdDisplay(AdView  adView){
		
		// If any owned product is one of the ad-removal IDs, the view becomes GONE and the method
		// returns before an ad is requested. Otherwise the view is made VISIBLE and an ad is
		// loaded.
		List<String> lsProducts = bp.listOwnedProducts();
		for(String product: lsProducts){
			
			if(hideAds(product)){
				adView.setVisibility(View.GONE);
				return;
			}

		}
		adView.setVisibility(View.VISIBLE);
		
		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder()
				// Add a test device to show Test Ads
				.addTestDevice("CD70E1795EFD353C4ED1731E161AB0ED")
				.addTestDevice("077AEBD561BC73A737BA876BC43987C9").build();
		// Load ads into Banner Ads
		adView.loadAd(adRequest);
		
	}
	public void Destroy() {
		if (bp != null)
			bp.release();
	}
	
	/**
	 * Exact, case-sensitive match against the three product IDs.
	 */
	private Boolean hideAds(String product){
		return (product.equals("ww_noads_low") ||	product.equals("ww_noads_mid") ||	product.equals("ww_noads_hi"));
	}
}
