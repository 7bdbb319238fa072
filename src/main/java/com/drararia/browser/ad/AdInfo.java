/*
 * Empty data type carried as the argument of each SplashAdListener callback.
 */
package com.drararia.browser.ad;

public class AdInfo {
}
