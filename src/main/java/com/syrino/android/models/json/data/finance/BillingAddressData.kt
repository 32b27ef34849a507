/*
 * A billing address as the API reads and saves it.
 */
package com.syrino.android.models.json.data.finance

class BillingAddressData(
    var addressLinePrimary: String = "",
    var addressLineSecondary: String = "",
    var city: String = "",
    var state: String = "",
    var zipCode: String = "",
    var countryCode: String = ""
) {
    /**
     * Secondary line and state may be blank.
     */
    fun isFull(): Boolean =
        listOf(addressLinePrimary, city, zipCode, countryCode).none { it.isBlank() }
}
