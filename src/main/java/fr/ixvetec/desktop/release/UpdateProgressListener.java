package fr.ixvetec.desktop.release;

/**
 * Callback interface to report progress of the update process.
 */
@FunctionalInterface
public interface UpdateProgressListener {
	/**
	 * Called to notify a progress step.
	 *
	 * @param message    a human-readable description of the current step
	 * @param percentage the completion percentage, or a negative value if indeterminate
	 */
	void onProgress(String message, int percentage);
}
