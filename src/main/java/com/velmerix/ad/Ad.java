/*
 * Empty class with no members; listener callbacks receive instances.
 */
package com.velmerix.ad;

public class Ad {
}
