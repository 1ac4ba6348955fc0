/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): whether the device is online. */
package com.cashfree.pg.network;

public interface INetworkChecks {
    boolean isNetworkConnected();
}
