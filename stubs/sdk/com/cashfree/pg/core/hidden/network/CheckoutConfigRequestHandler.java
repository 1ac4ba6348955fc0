/*
 * Stand-in for the Cashfree SDK's checkout-config request (see CFPaymentGatewayService): a GET of
 * <host>/pg/checkout/config on the executor, with the caller's headers; the body of a 2xx answer
 * or an error goes to the listener. The host is the session environment's, unless the JVM setting
 * goter.cashfree_url names another (runs and tests point it at 127.0.0.1).
 */
package com.cashfree.pg.core.hidden.network;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.base.CFPayment;
import com.cashfree.pg.core.api.network.request.INetworkDetails;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.core.api.utils.CFUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class CheckoutConfigRequestHandler {
    private final CFPayment payment;
    private final ExecutorService executor;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    private CheckoutConfigRequestHandler(CFPayment payment, ExecutorService executor) {
        this.payment = payment;
        this.executor = executor;
    }

    public static CheckoutConfigRequestHandler GET(CFPayment payment, ExecutorService executor) {
        return new CheckoutConfigRequestHandler(payment, executor);
    }

    public void execute(INetworkDetails details, IConfigNetworkResponseListener listener) {
        if (!details.isNetworkConnected()) {
            listener.onFailure(error("No internet connection"));
            return;
        }
        executor.execute(() -> {
            String body;
            CFErrorResponse failure = null;
            try {
                boolean production = payment.getCfSession().getEnvironment() == CFSession.Environment.PRODUCTION;
                String host = System.getProperty("goter.cashfree_url",
                        production ? "https://api.cashfree.com" : "https://sandbox.cashfree.com");
                HttpURLConnection c = (HttpURLConnection) new URL(host + "/pg/checkout/config").openConnection();
                connection = c;
                if (cancelled) return;
                for (Map.Entry<String, String> h : details.getDefaultHeaders().entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                int code = c.getResponseCode();
                body = read(code < 400 ? c.getInputStream() : c.getErrorStream());
                if (code / 100 != 2) failure = error("HTTP " + code + ": " + body);
            } catch (IOException e) {
                body = null;
                failure = error(String.valueOf(e.getMessage()));
            }
            if (cancelled) return;
            if (failure != null) listener.onFailure(failure);
            else listener.onSuccess(body);
        });
    }

    /** No answer reaches the listener after this; a request under way is cut off. */
    public void cancel() {
        cancelled = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    private static CFErrorResponse error(String message) {
        return CFUtil.getResponseFromError(CFUtil.getFailedResponse(message));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = s.read(chunk)) != -1; ) out.write(chunk, 0, n);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
