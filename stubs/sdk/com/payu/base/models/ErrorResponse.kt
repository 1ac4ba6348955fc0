// Stand-in for the PayU checkout SDK, which no registry here serves in the form the app calls (see
// PayUCheckoutPro): an error answer.
package com.payu.base.models

class ErrorResponse(var errorMessage: String? = null)
