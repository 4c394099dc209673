/*
 * Builds a beacon event from the stored license token and uuid plus an optional document uuid,
 * then sends it through BrisatraAnalyticsService.doSend on a GlobalScope coroutine, so report
 * returns before the send finishes.
 */
package com.brisatra.core.services

import app.brisatra.screens.CoreIntermediateResult
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import com.brisatra.core.internal.model.BeaconEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object BeaconReporter {

    @JvmStatic
    fun report(type: Char, state: CoreIntermediateResult?, randomUuid: Boolean) {
        // Token and uuid are read once here, so the coroutine sends the values current at call
        // time.
        val token = BrisatraLicenseHelper.brisatraLicense?.token
        val uuid = BrisatraLicenseHelper.brisatraLicense?.uuid

        val signature = state?.idModel?.uuid
        val event = BeaconEvent().apply {
            prepare()
            setRandomUuid(randomUuid)


            if (signature != null) {
                // A document uuid "ab12" with type 'S' gives the signature "ab12S".
                setSignature(signature + type)
            } else {
                if (randomUuid){
                    setSignature(type.toString())
                }else{
                    setSignature(null)
                }
            } // without a document uuid, only the type character is sent, and only when randomUuid is set


            finish()
        }
        GlobalScope.launch {
            BrisatraAnalyticsService.doSend(event, token,uuid)
        }
    }
}
