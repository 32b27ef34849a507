/*
 * A billing country as the API lists it, by code and name.
 */
package com.syrino.android.models.json.data.finance

data class BillingCountryData(val countryCode: String = "", val countryName: String = "")
