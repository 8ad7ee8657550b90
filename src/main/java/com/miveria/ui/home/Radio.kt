package com.miveria.ui.home

/**
 * A station: its name as the spinner shows it and its stream URL.
 */
data class Radio(
    val name: String?,
    val url: String?
)
