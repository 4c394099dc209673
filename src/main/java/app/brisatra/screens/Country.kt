/*
 * Gson-mapped country record with code, name and flag; absent JSON fields stay null.
 */
package app.brisatra.screens

import com.google.gson.annotations.SerializedName

data class Country(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("flag")
    val flag: String? = null
)
