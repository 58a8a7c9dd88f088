/*
 * Runs a Spring Boot service that shows how a caller wires in the library, with scanning widened
 * to the library's base package. A request-scoped bean turns the X-Roles header into the
 * RequestContext roles, and an Orika custom mapper derives an account id from its name. The
 * controller returns ApiResponse callables whose run builds the ResponseEntity, while @Authorize
 * names the roles let through. Account creation checks the name, maps the request into an Account,
 * wraps it in AccountBuilder to attach a message, and answers 201 with a Location built from the
 * derived id.
 */
package com.quanetia.microservice.example;

import com.quanetia.microservice.context.RequestContext;
import com.quanetia.microservice.controller.ApiController;
import com.quanetia.microservice.controller.ApiResponse;
import com.quanetia.microservice.domain.APIEntityBuilder;
import com.quanetia.microservice.domain.exception.InvalidDataException;
import com.quanetia.microservice.security.annotation.Authorize;
import com.quanetia.microservice.security.domain.Role;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import ma.glasnost.orika.CustomMapper;
import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MappingContext;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Does the library's caller's part: a request-scoped RequestContext and a controller that uses
 * the library's parts.
 */
@SpringBootApplication(scanBasePackages = "com.quanetia.microservice")
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * The roles of the current request, named comma-separated in its X-Roles header.
     */
    @Bean
    @RequestScope
    RequestContext requestContext(HttpServletRequest request) {
        // Because the bean is request-scoped, the header is read once per request, and a missing
        // header gives an empty role list. Each comma-separated name is trimmed and passed to
        // Role.valueOf, so "ADMINISTRATOR, VISITOR" gives [ADMINISTRATOR, VISITOR]. An unknown or
        // wrongly cased name throws IllegalArgumentException, and so does an empty header, since
        // "".split(",") yields [""].
        String header = request.getHeader("X-Roles");
        RequestContext context = new HeaderRequestContext();
        context.setRoles(header == null ? List.of()
                : Arrays.stream(header.split(",")).map(String::trim).map(Role::valueOf).collect(Collectors.toList()));
        return context;
    }

    /**
     * Gives each account an id made from its name, which the same-name mapping can't do.
     */
    @Bean
    CustomMapper<AccountRequest, Account> accountMapper() {
        return new CustomMapper<AccountRequest, Account>() {
            @Override
            public void mapAtoB(AccountRequest request, Account account, MappingContext context) {
                // For example, the name "  My Shop " becomes "my-shop"; only spaces are replaced,
                // so tabs and other characters stay as they are.
                account.id = request.name.trim().toLowerCase().replace(' ', '-');
            }
        };
    }

    /**
     * Holds the roles set once by requestContext, so later getRoles calls in the same request see
     * that list.
     */
    static class HeaderRequestContext implements RequestContext {
        private List<Role> roles;

        public List<Role> getRoles() {
            return roles;
        }

        public void setRoles(List<Role> roles) {
            this.roles = roles;
        }
    }

    public static class AccountRequest {
        public String name;
    }

    public static class Account {
        public String id;
        public String name;
        public String message;
    }

    /**
     * Wraps an Account that has already been mapped; build writes the message gathered by
     * withMessage into it and returns that same instance.
     */
    static class AccountBuilder extends APIEntityBuilder<AccountBuilder, Account> {
        private final Account account;

        AccountBuilder(Account account) {
            this.account = account;
        }

        /**
         * Returning this lets the parent's chained methods, such as withMessage, hand back an
         * AccountBuilder.
         */
        protected AccountBuilder me() {
            return this;
        }

        public Account build() {
            account.message = getMessage();
            return account;
        }
    }

    @RestController
    static class ExampleController extends ApiController {

        @Resource(name = "MapperFacade")
        MapperFacade mapper;

        @GetMapping("/greeting")
        @Authorize(role = {Role.AUTHENTICATED, Role.ADMINISTRATOR})
        public Callable<ResponseEntity<?>> greeting(@RequestParam String name) {
            return new ApiResponse() {
                @Override
                public ResponseEntity<?> run() {
                    return getResponseEntity("Hello, " + name + "!");
                }
            };
        }

        /**
         * A refused caller gets 401 plus the header given as name:value, here WWW-Authenticate:
         * Bearer.
         */
        @PostMapping("/accounts")
        @Authorize(role = Role.ADMINISTRATOR, unauthorizedStatus = HttpStatus.UNAUTHORIZED,
                unauthorizedResponseHeaders = "WWW-Authenticate:Bearer")
        public Callable<ResponseEntity<?>> createAccount(@RequestBody AccountRequest request) {
            return new ApiResponse() {
                @Override
                public ResponseEntity<?> run() throws Exception {
                    // The blank check runs before mapping, so accountMapper never meets a null
                    // name; the library test shows InvalidDataException coming back as
                    // EXPECTATION_FAILED with this message as the body.
                    if (request.name == null || request.name.isBlank()) {
                        throw new InvalidDataException("name must not be empty");
                    }
                    Account account = new AccountBuilder(mapper.map(request, Account.class))
                            .withMessage("Account created").build();
                    HttpHeaders headers = new HttpHeaders();
                    // Uses the derived id, so a request named "My Shop" is answered with Location
                    // /accounts/my-shop.
                    headers.add(HttpHeaders.LOCATION, "/accounts/" + account.id);
                    return getResponseEntity(account, headers, HttpStatus.CREATED);
                }
            };
        }
    }
}
