package com.brisatra.core

import androidx.annotation.RestrictTo

import io.ktor.client.HttpClient

/**
 * Encapsulates all configuration required to initialize the verification client.
 *
 * @property client The `HttpClient` instance used for network communication with the service.
 * @property licenseUuid UUID of the customer's license used for identification with the service.
 * @property licenseToken Token of the customer's license used for authenticating with the service.
 * */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class ClientConfiguration(
  val client: HttpClient,
  val licenseUuid: String,
  val licenseToken: String,
)
