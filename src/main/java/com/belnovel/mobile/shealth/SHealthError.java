/*
 * Failure kinds sent in error broadcasts or passed straight to listeners.
 */
package com.belnovel.mobile.shealth;

public enum  SHealthError {
    MISSING_SHEALTH_JAR,
    MISSING_USER,
    RESOLVING_CONNECTION_FAILED,
    CONNECTION_FAILED,
    INVALID_DATA_TYPE,
    INVALID_PERMISSION
}
