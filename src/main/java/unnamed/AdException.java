/*
 * Checked exception whose only payload is the ad error type that caused the failure.
 */
package unnamed;

class AdException extends Exception {

    public final AdErrorType error;

    AdException(AdErrorType error) {
        this.error = error;
    }
}
