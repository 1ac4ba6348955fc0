package com.business.goter.data

/** A telecom circle (region) of mobile recharge. */
data class Circle(val code: String = "", val name: String = "")
