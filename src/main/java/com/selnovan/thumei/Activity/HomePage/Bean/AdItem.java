/*
 * Movie subtype adding ad icon and text fields plus an optional InMobi native strand, so ad
 * entries can sit in Movie lists.
 */
package com.selnovan.thumei.Activity.HomePage.Bean;

import com.inmobi.ads.InMobiNativeStrand;

public class AdItem extends Movie {

	public String icon;
	public String txt;
	public String des;
	
	public InMobiNativeStrand mNativeStrand;
	
	public AdItem(){
	}
	
	public AdItem(InMobiNativeStrand nativeStrand){
		mNativeStrand = nativeStrand;
	}
}
