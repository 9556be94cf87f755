package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.sdk.models.platform.Platform
import ir.tapsell.sdk.models.platform.PlatformHelper

/**
 * Reason:
 * Maps the mediation platform value to the SDK's platform object required by SDK bridging APIs.
 *
 * Flow:
 * - Obtain [PlatformHelper] singleton from SDK.
 * - Write the mediation platform name into SDK helper.
 * - Return the SDK's platform instance for use in requests or initialization.
 *
 * @constructor Not intended to be instantiated directly.
 */

abstract class PlatformConverter {
    companion object {
        fun toSdkPlatform(platform: ir.tapsell.mediation.core.internal.Platform): Platform {
            return PlatformHelper.getInstance().apply {
                // The name is written into the SDK's shared PlatformHelper instance, so each call
                // changes SDK-wide state before the platform is read back.
                setPlatform(platform.name)
            }.platform
        }
    }
}
