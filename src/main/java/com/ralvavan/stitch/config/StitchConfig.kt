/*
 * Top-level config read by Gson: endpoints plus an app id that defaults to empty.
 */
package com.ralvavan.stitch.config

import com.google.gson.annotations.SerializedName

data class StitchConfig(
        @SerializedName("endpoints") val endpoints: Endpoints,
        @SerializedName("appId") val appId: String = ""
)
