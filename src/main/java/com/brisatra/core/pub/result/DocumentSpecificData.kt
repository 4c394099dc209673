package com.brisatra.core.pub.result

import kotlinx.serialization.Serializable

/**
 * Extra data that only applies to a specific document type.
 */
@Serializable
sealed class DocumentSpecificData {

    /**
     * Data specific to the Dutch driving licence.
     */
    @Serializable
    data class EdlNlData(
        val driversLicenseVersion: String,
        val driversLicenseRandomItem: String,
        val driversLicenseChip: String
    ) : DocumentSpecificData()

    /**
     * Data specific to the French identity card.
     */
    @Serializable
    data class FrenchIdData(
        val departmentOfIssuance: String,
        val officeOfIssuance: String,
        val dateOfIssue: String
    ) : DocumentSpecificData()
}
