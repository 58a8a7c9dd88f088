/*
 * Tests the library in a small Spring context. It enables AspectJ proxies, imports the
 * authorization class, the bean mapper and a Guarded controller, and supplies a Caller as
 * RequestContext plus an Orika converter and mapper. Tests set roles on the shared Caller and then
 * call Guarded through its proxy, so the authorization check reads those roles. Responses built
 * with api() show how thrown exceptions become statuses, the mapper test checks that both
 * registered beans take part, and NoteBuilder checks message chaining.
 */
package com.quanetia.microservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quanetia.microservice.context.RequestContext;
import com.quanetia.microservice.controller.ApiController;
import com.quanetia.microservice.controller.ApiResponse;
import com.quanetia.microservice.domain.APIEntityBuilder;
import com.quanetia.microservice.domain.exception.InvalidDataException;
import com.quanetia.microservice.security.annotation.Authorize;
import com.quanetia.microservice.security.aspect.MethodAuthorization;
import com.quanetia.microservice.security.domain.Role;
import com.quanetia.microservice.security.exception.UnauthorizedException;
import com.quanetia.microservice.utils.SpringAwareBeanMapper;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Resource;

import ma.glasnost.orika.CustomConverter;
import ma.glasnost.orika.CustomMapper;
import ma.glasnost.orika.MapperFacade;
import ma.glasnost.orika.MappingContext;
import ma.glasnost.orika.metadata.Type;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = LibraryTest.Config.class)
class LibraryTest {

    @EnableAspectJAutoProxy
    @Import({MethodAuthorization.class, SpringAwareBeanMapper.class, Guarded.class})
    static class Config {
        // Unlike the application's request-scoped bean, this Caller is a singleton, so roles set
        // by one test stay for later calls and later tests.
        @Bean
        Caller requestContext() {
            return new Caller();
        }

        @Bean
        CustomConverter<String, Integer> lengthConverter() {
            return new CustomConverter<String, Integer>() {
                @Override
                public Integer convert(String source, Type<? extends Integer> type, MappingContext context) {
                    // Fills Integer fields from String ones by taking the length, so code "four"
                    // maps to 4.
                    return source.length();
                }
            };
        }

        @Bean
        CustomMapper<Source, Target> greetingMapper() {
            return new CustomMapper<Source, Target>() {
                @Override
                public void mapAtoB(Source source, Target target, MappingContext context) {
                    // Adds only the greeting; the test expects name to be copied unchanged
                    // alongside it.
                    target.greeting = "Hello " + source.name;
                }
            };
        }
    }

    static class Caller implements RequestContext {
        List<Role> roles = List.of();

        public List<Role> getRoles() {
            return roles;
        }

        public void setRoles(List<Role> roles) {
            this.roles = roles;
        }
    }

    static class Guarded extends ApiController {
        @Authorize(role = {Role.AUTHENTICATED, Role.ADMINISTRATOR})
        public ApiResponse member() {
            return api(() -> getResponseEntity("done"));
        }

        @Authorize(role = Role.ADMINISTRATOR, unauthorizedStatus = HttpStatus.UNAUTHORIZED,
                unauthorizedResponseHeaders = {"WWW-Authenticate:Bearer", "Retry-After:5",
                        "Location:http://localhost/login"})
        public ApiResponse withHeaders() {
            // This is a call on this, which in Spring's proxy-based AOP skips the proxy, so only
            // this method's own @Authorize check applies.
            return member();
        }

        /**
         * With a role that is refused, an entry without a colon makes the test expect 503 instead
         * of a refusal status.
         */
        @Authorize(role = Role.ADMINISTRATOR, unauthorizedResponseHeaders = "NoColon")
        public ApiResponse badHeader() {
            return member();
        }

        /**
         * With no roles listed, the test expects 403 even for a caller holding every Role value.
         */
        @Authorize
        public ApiResponse nobody() {
            return member();
        }

        /**
         * Exposes getResponseEntity with headers and a status so it can be tested directly;
         * passing null headers gives a response with no headers.
         */
        public ResponseEntity<String> created(HttpHeaders headers) {
            return getResponseEntity("made", headers, HttpStatus.CREATED);
        }
    }

    public static class Source {
        public String name;
        public String code;
    }

    public static class Target {
        public String name;
        public Integer code;
        public String greeting;
    }

    static class NoteBuilder extends APIEntityBuilder<NoteBuilder, String> {
        protected NoteBuilder me() {
            return this;
        }

        public String build() {
            return "note: " + getMessage();
        }
    }

    /**
     * Wraps any Callable as an ApiResponse; calling call() on the result sends the work's return
     * value or thrown exception through ApiResponse's handling.
     */
    static ApiResponse api(Callable<ResponseEntity<?>> work) {
        return new ApiResponse() {
            @Override
            public ResponseEntity<?> run() throws Exception {
                return work.call();
            }
        };
    }

    @Autowired
    Caller caller;

    @Autowired
    Guarded guarded;

    @Resource(name = "MapperFacade")
    MapperFacade mapper;

    @Test
    void authorizationLetsListedRolesThroughAndRefusesOthers() throws Exception {
        // AUTHENTICATED passes member but not withHeaders, which needs ADMINISTRATOR, so the
        // second call gets 401 with all three configured headers.
        caller.setRoles(List.of(Role.AUTHENTICATED));
        ResponseEntity<?> allowed = guarded.member().call();
        assertEquals(HttpStatus.OK, allowed.getStatusCode());
        assertEquals("done", allowed.getBody());

        ResponseEntity<?> refused = guarded.withHeaders().call();
        assertEquals(HttpStatus.UNAUTHORIZED, refused.getStatusCode());
        assertEquals("Bearer", refused.getHeaders().getFirst("WWW-Authenticate"));
        assertEquals("5", refused.getHeaders().getFirst("Retry-After"));
        assertEquals("http://localhost/login", refused.getHeaders().getFirst("Location"));
        assertEquals(HttpStatus.SERVICE_UNAVAILABLE, guarded.badHeader().call().getStatusCode());

        // Neither of these roles is listed for member, so the default refusal applies: 403 with an
        // empty string body.
        caller.setRoles(List.of(Role.VISITOR, Role.PUBLIC_API_CLIENT));
        refused = guarded.member().call();
        assertEquals(HttpStatus.FORBIDDEN, refused.getStatusCode());
        assertEquals("", refused.getBody());

        caller.setRoles(List.of(Role.values()));
        assertEquals(HttpStatus.FORBIDDEN, guarded.nobody().call().getStatusCode());
    }

    @Test
    void apiResponseTurnsExceptionsIntoStatuses() throws Exception {
        ResponseEntity<String> entity = ResponseEntity.accepted().body("kept");
        // An entity returned by the work passes through as the very same object.
        assertSame(entity, api(() -> entity).call());

        // InvalidDataException maps to 417 with its message as the body, UnauthorizedException
        // maps to 401, and any other exception maps to 503.
        ResponseEntity<?> invalid = api(() -> {
            throw new InvalidDataException("name is empty");
        }).call();
        assertEquals(HttpStatus.EXPECTATION_FAILED, invalid.getStatusCode());
        assertEquals("name is empty", invalid.getBody());

        assertEquals(HttpStatus.UNAUTHORIZED, api(() -> {
            throw new UnauthorizedException();
        }).call().getStatusCode());
        assertEquals(HttpStatus.SERVICE_UNAVAILABLE, api(() -> {
            throw new IllegalStateException("down");
        }).call().getStatusCode());
    }

    @Test
    void responseEntityHasTheChosenStatusAndHeaders() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.LOCATION, "/things/1");
        ResponseEntity<String> created = guarded.created(headers);
        assertEquals(HttpStatus.CREATED, created.getStatusCode());
        assertEquals("/things/1", created.getHeaders().getFirst(HttpHeaders.LOCATION));
        assertEquals(0, guarded.created(null).getHeaders().size());

        // Roles are set here so that member is let through without relying on what an earlier test
        // left in the shared Caller.
        caller.setRoles(List.of(Role.ADMINISTRATOR));
        assertEquals(0, guarded.member().call().getHeaders().size());
    }

    @Test
    void mapperUsesTheContextsConverterAndMapper() {
        Source source = new Source();
        source.name = "Ada";
        source.code = "four";
        Target target = mapper.map(source, Target.class);
        assertEquals("Ada", target.name);
        // The length converter turns "four" into 4, while the greeting comes from greetingMapper.
        assertEquals(4, target.code);
        assertEquals("Hello Ada", target.greeting);
    }

    @Test
    void builderChainsTheMessage() {
        // withMessage returns NoteBuilder through me(), so build can follow in the same chain and
        // reads back "hi".
        assertEquals("note: hi", new NoteBuilder().withMessage("hi").build());
    }
}
