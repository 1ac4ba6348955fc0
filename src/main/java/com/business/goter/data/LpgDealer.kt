package com.business.goter.data

/** An LPG gas agency; its code is the biller's second field. */
data class LpgDealer(val code: String? = null, val name: String? = null)
