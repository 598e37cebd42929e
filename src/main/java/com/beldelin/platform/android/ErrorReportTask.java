package com.beldelin.platform.android;

import android.os.Bundle;

/**
 * Sends one error report to the platform server.
 */
class ErrorReportTask extends ActionReportTask {

    ErrorReportTask(BeldelinTrackingUtills utils, Bundle data) {
        super(utils, data);
    }

    String act() {
        return "Tracking.error";
    }
}
