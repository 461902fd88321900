/*
 * Pair of boolean flags, is_update and to_force, nested inside Data.
 */
package com.zendedor.zendedor.bean

data class Updated(
    val is_update: Boolean,
    val to_force: Boolean
)
