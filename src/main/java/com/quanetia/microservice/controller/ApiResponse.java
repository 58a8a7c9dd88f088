/*
 * Runs a subclass's run() and turns its exceptions into HTTP responses, so call() returns a
 * ResponseEntity instead of throwing for any Exception. Invalid data gives 417 with the message as
 * body, unauthorized gives 401, and anything else gives 503; the last two have an empty body. Each
 * failure logs a warning.
 */
package com.quanetia.microservice.controller;

import com.quanetia.microservice.domain.exception.InvalidDataException;
import com.quanetia.microservice.security.exception.UnauthorizedException;

import java.util.concurrent.Callable;
import java.util.logging.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public abstract class ApiResponse implements Callable<ResponseEntity<?>> {

    private static final Logger LOG = Logger.getLogger(ApiResponse.class.getName());

    @Override
    public ResponseEntity<?> call() throws Exception {
        ResponseEntity<?> result;
        try {
            result = run();
        } catch (InvalidDataException invalidData) {
            result = ResponseEntity.status(HttpStatus.EXPECTATION_FAILED).body(invalidData.getMessage());
            LOG.warning(invalidData.getMessage());
        } catch (UnauthorizedException unauthorized) {
            result = ResponseEntity.status(HttpStatus.UNAUTHORIZED).body("");
            LOG.warning(unauthorized.getMessage());
        } catch (Exception exception) {
            result = ResponseEntity.status(HttpStatus.SERVICE_UNAVAILABLE).body("");
            LOG.warning(exception.getMessage());
        }
        return result;
    }

    public abstract ResponseEntity<?> run() throws Exception;
}
