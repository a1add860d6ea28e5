/*
 * Supplies ad strings by index; the interstitial manager asks for index 2.
 */
package com.talmelio.v2.basecal.ads;

public interface AdStringProvider {

    String getAdString(int idx);

}
