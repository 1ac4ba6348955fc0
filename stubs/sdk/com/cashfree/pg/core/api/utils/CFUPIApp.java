/* Stand-in for the Cashfree SDK (see CFPaymentGatewayService): a UPI app on the device. */
package com.cashfree.pg.core.api.utils;

public final class CFUPIApp {
    private final String appId;
    private final String displayName;
    private final String base64Icon;

    public CFUPIApp(String appId, String displayName, String base64Icon) {
        this.appId = appId;
        this.displayName = displayName;
        this.base64Icon = base64Icon;
    }

    public String getAppId() { return appId; }
    public String getDisplayName() { return displayName; }
    public String getBase64Icon() { return base64Icon; }
}
