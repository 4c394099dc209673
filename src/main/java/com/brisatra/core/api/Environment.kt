/*
 * Lists the deployments the library can talk to. Each one pairs a dashboard base URL and a
 * processing hub base URL with an RSA public key stored as PEM text with escaped newlines.
 * EnvironmentConfiguration copies all three values into its own fields whenever its environment is
 * set.
 */
package com.brisatra.core.api

import androidx.annotation.RestrictTo

/**
 * Lint flags uses from outside the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
enum class Environment(
    val dashboardBaseUrl: String,
    val processingHubBaseUrl: String,
    val rsaPublicKey: String
) {
    /**
     * Local and Staging carry the same key text, so the same key pair serves both, while
     * Production has its own.
     */
    Local(
        dashboardBaseUrl = "https://dashboard.local.example",
        processingHubBaseUrl = "https://processing.local.example",
        rsaPublicKey = "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxb8i1zSp7wwJ/YjsoDqF\n6RSkAwEkrkzPc42Y6tB3pPV5vzS5U060Kt0ZMuLQGk1Pf4J5Mr/JYIJE/9gWMQe1\njOhM60YoFM46vNBk4gZ6DtM93P83rTENxh77h4vns3y7zHxbb3Nikx61M7ynlytJ\n/PJyi13Fz/RZp+VtDjCK8S435I9rUb2bdf7IvWcvvqxAGCKQRgJWWgQHqY3DY26U\nytVfpMDwp64WN2mNKcfu1FvMK/zINX9w3rJvhVBWV0QqeEyX5EH5ft/fplfFoSbN\njC1rQyCwIzVbqTP+UUkUPrF3YcVWQ5AWe5LbuJEA51NZhmma+JtkaI4Xm2S8JAiY\nBwIDAQAB\n-----END PUBLIC KEY-----",
    ),
    Staging(
        dashboardBaseUrl = "https://dashboard.staging.example",
        processingHubBaseUrl = "https://processing.staging.example",
        rsaPublicKey = "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxb8i1zSp7wwJ/YjsoDqF\n6RSkAwEkrkzPc42Y6tB3pPV5vzS5U060Kt0ZMuLQGk1Pf4J5Mr/JYIJE/9gWMQe1\njOhM60YoFM46vNBk4gZ6DtM93P83rTENxh77h4vns3y7zHxbb3Nikx61M7ynlytJ\n/PJyi13Fz/RZp+VtDjCK8S435I9rUb2bdf7IvWcvvqxAGCKQRgJWWgQHqY3DY26U\nytVfpMDwp64WN2mNKcfu1FvMK/zINX9w3rJvhVBWV0QqeEyX5EH5ft/fplfFoSbN\njC1rQyCwIzVbqTP+UUkUPrF3YcVWQ5AWe5LbuJEA51NZhmma+JtkaI4Xm2S8JAiY\nBwIDAQAB\n-----END PUBLIC KEY-----",
    ),
    /**
     * EnvironmentConfiguration starts on Production, so this entry's URLs and key apply until
     * another environment is assigned.
     */
    Production(
        dashboardBaseUrl = "https://dashboard.production.example",
        processingHubBaseUrl = "https://processing.production.example",
        rsaPublicKey = "-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAukj7JXhHzGME5Enree6m\n5gFDkL5rXXJzfb6AmLczan/SLiPUuYrh7lufu4XvAeK/67aGtqt2A3J740txgDID\n+pbd4TdaGHzXdb+bZm2rce2SRzKEcSSOWQP+ATYIwaf2H2z8OyKJJqCZTzVpqDGF\nqrW8euMZMDIkm0xXMQjKKb+SrF2Z6Wcir+kH8P7NYF+7ionmc2eKcWDWby31VWkK\nAC3GSmrO/GjdNmbXezhp0ZsqWn4NKzLoqREoO/3ynDfoIqvcToxsuZSDRl2M0Sw0\nUYg7BIc2jxJK/+hUYpjV9FlsUZfQMQNl+8VP+y3RYLZkeWJEcbJZmnUA7gE1kryC\n/QIDAQAB\n-----END PUBLIC KEY-----",
    )
}
