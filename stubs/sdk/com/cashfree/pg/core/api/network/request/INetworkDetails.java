/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): what a request needs of its caller. */
package com.cashfree.pg.core.api.network.request;

import java.util.Map;

public interface INetworkDetails {
    boolean isNetworkConnected();
    Map<String, String> getDefaultHeaders();
}
