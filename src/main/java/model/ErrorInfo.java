/*
 * Priority ordinals follow declaration order: LOW 0, MED 1, HIGH 2.
 */
package model;

/**
 * The logged SDK error and its priority (one class for the app.errors, errors and model names).
 */
public final class ErrorInfo {

    public enum Priority {
        LOW,
        MED,
        HIGH
    }
}
