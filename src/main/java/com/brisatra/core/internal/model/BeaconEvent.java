package com.brisatra.core.internal.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Body of POST analytics_beacon (AnalyticsBeaconApi), built by BeaconReporter when a scan session
 * ends. Gson writes the fields below; a null field is left out.
 */
public class BeaconEvent {
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("signature")
    private String signature;

    @SerializedName("prepared_at")
    private Long preparedAt;

    @SerializedName("finished_at")
    private Long finishedAt;

    /** Starts the event afresh and notes the time (ms since the epoch). */
    public void prepare() {
        uuid = null;
        signature = null;
        finishedAt = null;
        preparedAt = System.currentTimeMillis();
    }

    /** With true the event carries a random id of its own, with false none. */
    public void setRandomUuid(boolean randomUuid) {
        uuid = randomUuid ? UUID.randomUUID().toString() : null;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** Closes the event and notes the time (ms since the epoch). */
    public void finish() {
        finishedAt = System.currentTimeMillis();
    }
}
