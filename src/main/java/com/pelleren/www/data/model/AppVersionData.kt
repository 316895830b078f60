/*
 * Holds separate version details for Android and iOS as one serializable object.
 */
package com.pelleren.www.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class AppVersionData(
    val android: PlatformVersionInfo,
    val ios: PlatformVersionInfo
)
