/*
 * A serializable response that wraps the per-platform version data with a numeric code and a
 * message.
 */
package com.pelleren.www.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AppVersionResponse(
    val code: Int,
    val message: String,
    val data: AppVersionData
)
