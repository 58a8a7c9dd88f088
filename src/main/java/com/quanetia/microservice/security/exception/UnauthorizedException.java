/*
 * Checked exception with no message that ApiResponse turns into an empty 401.
 */
package com.quanetia.microservice.security.exception;

public class UnauthorizedException extends Exception {
}
