/*
 * Holds three counts and an amount as one value, all zero when not given.
 */
package com.business.goter.data

data class Today(val count: Int = 0, val success: Int = 0, val pending: Int = 0, val amount: Double = 0.0)
