/*
 * The replay speeds a player can use; X1 is the only one.
 */
package com.brirolin.ai.rapid.kit.compose

enum class ReplaySpeed {
    X1
}
