package com.business.goter.data

/** The operator catalogue, with the circles that mobile recharge picks from. */
data class OperatorsResponse(val data: List<Operator> = emptyList(), val circles: List<Circle> = emptyList())
