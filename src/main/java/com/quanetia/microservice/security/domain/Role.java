/*
 * Roles a caller may hold and an Authorize annotation may require; each code repeats the
 * constant's own name.
 */
package com.quanetia.microservice.security.domain;

public enum Role {
    VISITOR("VISITOR"),
    AUTHENTICATED("AUTHENTICATED"),
    ADMINISTRATOR("ADMINISTRATOR"),
    PRIVATE_API_CLIENT("PRIVATE_API_CLIENT"),
    PUBLIC_API_CLIENT("PUBLIC_API_CLIENT");

    private String code;

    Role(String value) {
        code = value;
    }
}
