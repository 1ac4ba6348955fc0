package com.business.goter.data

/**
 * UPI block of an add-money order; no screen reads its fields.
 */
class Upi
