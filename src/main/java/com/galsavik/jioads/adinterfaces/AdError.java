/*
 * Wraps an ErrorCode with a description that can be changed after creation. Instances come only
 * from create(), since the constructor is private; the description starts as the code's default
 * and setErrorDescription replaces it, as ClickHandler does with its own text.
 */
package com.galsavik.jioads.adinterfaces;

/**
 * An SDK error: its code and a description (the default one of the code until set).
 */
public final class AdError {

    /**
     * Numeric codes run 100 to 107 in declaration order; getCode gives the number, getDescription
     * the default text.
     */
    public enum ErrorCode {
        ERROR_UNKNOWN(100, "Unknown error"),
        ERROR_NOFILL(101, "No ad available"),
        ERROR_TIMEOUT(102, "Ad timed out"),
        ERROR_PLAYER_PREPARATION_FAILED(103, "Player preparation failed"),
        ERROR_RENDITION_ERROR(104, "Ad rendition error"),
        ERROR_FETCHING_ADVID(105, "Error fetching advertising id"),
        ERROR_FETCHING_UID(106, "Error fetching uid"),
        ERROR_FETCHING_ADVID_OR_UID(107, "Error fetching advertising id or uid");

        private final int code;
        private final String description;

        ErrorCode(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() { return code; }

        public String getDescription() { return description; }
    }

    private final ErrorCode errorCode;
    private String errorDescription;

    private AdError(ErrorCode errorCode) {
        this.errorCode = errorCode;
        this.errorDescription = errorCode.getDescription();
    }

    public static AdError create(ErrorCode errorCode) { return new AdError(errorCode); }

    public ErrorCode getErrorCode() { return errorCode; }

    public String getErrorDescription() { return errorDescription; }

    public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }

    @Override
    public String toString() { return "AdError(" + errorCode + ", " + errorDescription + ")"; }
}
