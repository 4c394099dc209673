/*
 * Serializable bundle of a Profile, an IdentityDocument and a list of DocumentPage, all three
 * required when decoding.
 */
package com.brisatra.core.api.iintel

import kotlinx.serialization.Serializable

@Serializable
data class ProfileData(
    val profile: Profile,
    val identity_document: IdentityDocument,
    val identity_document_pages: List<DocumentPage>
) {
    companion object
}
