/*
 * Stand-in for the LINE SDK's com.linecorp.linesdk.LineApiError. Own code written from the
 * caller (SdkLoginByLine), which prints it.
 */
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message=" + message + "}";
    }
}
