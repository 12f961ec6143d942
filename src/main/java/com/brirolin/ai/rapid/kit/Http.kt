/*
 * Holds the shared JSON decoder and makes a fresh HttpBuilder on each call.
 */
package com.brirolin.ai.rapid.kit

import kotlinx.serialization.json.Json

object Http {
    /** Decodes the cloud's JSON bodies; keys the models do not name are skipped. */
    val json = Json { ignoreUnknownKeys = true }

    fun create(): HttpBuilder = HttpBuilder()
}
