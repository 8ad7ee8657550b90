/*
 * Bundles a Radio with flags for whether it is playing or loading.
 */
package com.miveria.ui.home

data class ServiceState(
    val isPlaying: Boolean,
    val radio: Radio,
    val isLoading: Boolean
)
