/*
 * A checked exception that carries only a message string.
 */
package com.games.sdk.base.Exception;

public class SdkException extends Exception {
    private static final long serialVersionUID = 5587741930897557887L;

    public SdkException(String message) {
        super(message);
    }
}
