/*
 * Callbacks a splash ad view fires when its ad is skipped or clicked.
 */
package com.velmerix.adview;

import com.velmerix.ad.Ad;

public interface AdListener {
    public void onAdSkip(Ad ad);
    public void onAdClick(Ad ad);
}
