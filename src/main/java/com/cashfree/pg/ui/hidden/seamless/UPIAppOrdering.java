/*
 * Orders installed UPI apps for display. Preferred apps come first in their given order, then the
 * apps named in the native order, then the rest in discovery order. Only discovered apps appear,
 * each app id once, and null or empty input gives an empty list.
 */
package com.cashfree.pg.ui.hidden.seamless;

import com.cashfree.pg.core.api.utils.CFUPIApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UPIAppOrdering {

    private UPIAppOrdering() {
    }

    static List<CFUPIApp> order(List<CFUPIApp> discoveredApps,
                                List<CFUPIApp> preferred,
                                List<String> nativeOrder) {
        if (discoveredApps == null || discoveredApps.isEmpty()) return Collections.emptyList();

        Map<String, CFUPIApp> remaining = new LinkedHashMap<>();
        // Keys apps by id in discovery order; when an id repeats, its first app is kept.
        for (CFUPIApp app : discoveredApps) {
            if (!remaining.containsKey(app.getAppId())) {
                remaining.put(app.getAppId(), app);
            }
        }

        List<CFUPIApp> ordered = new ArrayList<>(remaining.size());
        if (preferred != null) {
            for (CFUPIApp app : preferred) {
                // Removing the entry moves the app and keeps it from being placed again. Preferred
                // apps that were not discovered, and later repeats of one, find nothing and are
                // skipped.
                CFUPIApp installed = remaining.remove(app.getAppId());
                if (installed != null) ordered.add(installed);
            }
        }
        if (nativeOrder != null) {
            Set<String> seen = new HashSet<>();
            for (String appId : nativeOrder) {
                if (!seen.add(appId)) continue;
                CFUPIApp app = remaining.remove(appId);
                if (app != null) ordered.add(app);
            }
        }
        // Example: with A, B, C, D discovered, C preferred and a native order of D, A, the result
        // is C, D, A, B.
        ordered.addAll(remaining.values());
        return ordered;
    }
}
