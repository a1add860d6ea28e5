/*
 * Pairs a push id string with the HijriInfo it carries.
 */
package com.talmelio.azr.model

data class HijriUpdate(val pushId: String, val data: HijriInfo)
