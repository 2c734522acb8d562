/*
 * Holds two endpoint strings read by Gson, each defaulting to empty.
 */
package com.ralvavan.stitch.config

import com.google.gson.annotations.SerializedName

data class Endpoints(
        @SerializedName("kyashu") val kyashu: String = "",
        @SerializedName("stitch") val stitch: String = ""
)
