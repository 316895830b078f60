/*
 * Serializable update info for one platform: latest version code and name, a force-update flag,
 * the minimum forced version code, and title and message text.
 */
package com.pelleren.www.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class PlatformVersionInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val isForceUpdate: Boolean,
    val minForceVersionCode: Int,
    val updateTitle: String,
    val updateMessage: String
)
