/*
 * Sends a BeaconEvent, with an optional token and identifier, to the analytics beacon endpoint on
 * a background coroutine and logs the outcome.
 */
package com.brisatra.core.services

import app.brisatra.screens.AnalyticsBeaconApi
import app.brisatra.screens.ApiClient
import com.brisatra.core.internal.model.BeaconEvent
import com.brisatra.core.pub.Brisatra
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object BrisatraAnalyticsService {
    fun doSend(beacon: BeaconEvent, token: String?, identifier: String?) {
        // Returns at once; the coroutine has no lifecycle owner, and errors are only logged, never
        // thrown to the caller.
        GlobalScope.launch {
            try {
                val beaconApi =
                    ApiClient.retrofit.create(AnalyticsBeaconApi::class.java)
                beaconApi.sendBeacon(beacon, token, identifier)
                Brisatra.logger?.log("Finished sending beacon")
            } catch (e: Exception) {
                Brisatra.logger?.log(e)
            }
        }
    }
}
