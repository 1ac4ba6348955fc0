/*
 * Wraps the user of the me call, null when absent.
 */
package com.business.goter.data

data class MeResponse(val user: UserDto? = null)
