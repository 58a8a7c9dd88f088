/*
 * Checked exception whose message ApiResponse returns as the body of a 417.
 */
package com.quanetia.microservice.domain.exception;

public class InvalidDataException extends Exception {

    public InvalidDataException(final String message) {
        super(message);
    }
}
