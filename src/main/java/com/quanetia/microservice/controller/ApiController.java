/*
 * Base for controllers that wrap a body in a ResponseEntity. The shorter overloads fill in status
 * OK and no extra headers, and all of them end in the three-argument form.
 */
package com.quanetia.microservice.controller;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

public class ApiController {

    protected <T> ResponseEntity<T> getResponseEntity(final T object) {
        return getResponseEntity(object, HttpStatus.OK);
    }

    protected <T> ResponseEntity<T> getResponseEntity(final T object, final HttpStatus successStatus) {
        return getResponseEntity(object, null, successStatus);
    }

    protected <T> ResponseEntity<T> getResponseEntity(final T object, final MultiValueMap<String, String> headers,
                                                      final HttpStatus successStatus) {
        // With no headers this stays null and is handed to the builder as null. Otherwise the map
        // is copied into a fresh HttpHeaders.
        HttpHeaders httpHeaders = null;
        if (headers != null) {
            httpHeaders = new HttpHeaders();
            httpHeaders.putAll(headers);
        }

        return ResponseEntity.status(successStatus).headers(httpHeaders).body(object);
    }
}
