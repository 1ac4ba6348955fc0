/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): a transaction's state. */
package com.cashfree.pg.core.api.state;

public enum TxnState { FAILED }
