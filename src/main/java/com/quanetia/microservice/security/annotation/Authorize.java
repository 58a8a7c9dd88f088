/*
 * Marks a method for the MethodAuthorization role check and names the allowed roles, the refusal
 * status and the refusal headers, written as "Name:Value".
 */
package com.quanetia.microservice.security.annotation;

import com.quanetia.microservice.security.domain.Role;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.http.HttpStatus;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Authorize {
    /**
     * An empty array shares no role with any caller, so every call is refused.
     */
    Role[] role() default {};
    HttpStatus unauthorizedStatus() default HttpStatus.FORBIDDEN;
    String[] unauthorizedResponseHeaders() default {};
}
