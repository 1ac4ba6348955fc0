package com.business.goter.data

/** A recharge operator; type tells the service ("mobile", "dth", "googleplay"). */
data class Operator(val code: String = "", val name: String = "", val type: String? = null)
