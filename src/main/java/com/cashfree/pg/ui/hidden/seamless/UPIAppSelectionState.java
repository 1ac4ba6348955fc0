/*
 * Keeps a fixed, unmodifiable copy of the ordered app list and the selected app, which starts as
 * the first app. select changes the selection by id; an unknown id leaves it as it is.
 */
package com.cashfree.pg.ui.hidden.seamless;

import com.cashfree.pg.core.api.utils.CFUPIApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class UPIAppSelectionState {

    private final List<CFUPIApp> apps;
    private CFUPIApp selected;

    UPIAppSelectionState(List<CFUPIApp> installedApps) {
        apps = Collections.unmodifiableList(new ArrayList<>(installedApps));
        selected = apps.isEmpty() ? null : apps.get(0);
    }

    boolean isEmpty() {
        return apps.isEmpty();
    }

    List<CFUPIApp> getApps() {
        return apps;
    }

    CFUPIApp getSelected() {
        return selected;
    }

    boolean isPreselectionKept() {
        // Compares by reference, so it is true only while the first app object itself is selected.
        return selected != null && selected == apps.get(0);
    }

    int getSelectedPosition() {
        // Returns -1 only when the list is empty, since selection is null only then.
        return selected == null ? -1 : apps.indexOf(selected);
    }

    void select(String appId) {
        for (CFUPIApp app : apps) {
            if (app.getAppId().equals(appId)) {
                selected = app;
                break;
            }
        }
    }
}
