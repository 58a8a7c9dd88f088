/*
 * Base for fluent builders: withMessage stores a message and returns me(), the subclass's own
 * type, so chained calls keep subclass methods.
 */
package com.quanetia.microservice.domain;

public abstract class APIEntityBuilder<T extends APIEntityBuilder, B> {
    public String message;

    protected abstract T me();

    public T withMessage(String message) {
        this.message = message;
        return me();
    }

    protected String getMessage() {
        return this.message;
    }

    public abstract B build();

}
