package com.meltatia.legend.events;

import com.squareup.otto.Bus;

/**
 * Carries ExportService's progress, finished and error events to the share screen. Otto's bus
 * runs on the main thread, where SXFileExporter calls the service back.
 */
public class ExportBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    public static class ProgressEvent {
        public final int progress;

        public ProgressEvent(int progress) {
            this.progress = progress;
        }
    }

    public static class FinishedEvent {
        public final String path;
        public final String format;

        public FinishedEvent(String path, String format) {
            this.path = path;
            this.format = format;
        }
    }

    public static class ErrorEvent {
        public final String error;

        public ErrorEvent(String error) {
            this.error = error;
        }
    }
}
