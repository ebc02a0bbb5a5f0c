package com.mivovel.pedkeeper

/**
 * A const val is inlined into every Kotlin use site at compile time.
 */
const val KEY_EVENT_ACTION = "key_event_action"
