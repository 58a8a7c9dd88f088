/*
 * Holds the caller's roles, which the authorization aspect compares against required roles.
 */
package com.quanetia.microservice.context;

import com.quanetia.microservice.security.domain.Role;

import java.util.List;

public interface RequestContext {

    List<Role> getRoles();
    void setRoles(List<Role> roles);
}
