/*
 * Carries the names of the files whose upload failed, so the presenter can list them all in one
 * error message after the export run.
 */
package fr.ixvetec.desktop.result_panel;

import java.util.List;

/**
 * Exception when publishing result files failed for some of them.
 */
final class PublishingResultException extends Exception {

    private final List<String> _failedFilenames;

    public PublishingResultException(final List<String> failedFilenames) {
        _failedFilenames = failedFilenames;
    }

    List<String> getFilenames() {
        return _failedFilenames;
    }
}
