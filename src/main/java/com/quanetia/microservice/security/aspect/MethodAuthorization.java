/*
 * Intercepts each method annotated with @Authorize and runs it only when the roles in the shared
 * RequestContext include a role the annotation lists. On refusal the method body is skipped and a
 * Callable is returned in its place. Invoking that Callable builds the refusal response from the
 * annotation's status and headers, through ApiResponse's exception handling.
 */
package com.quanetia.microservice.security.aspect;

import com.quanetia.microservice.context.RequestContext;
import com.quanetia.microservice.controller.ApiResponse;
import com.quanetia.microservice.security.annotation.Authorize;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.annotation.Resource;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MethodAuthorization {

    @Resource
    RequestContext requestContext;

    @Around("@annotation(authorize)")
    public Object methodAuthorization(ProceedingJoinPoint pjp, Authorize authorize) throws Throwable {
        Object result;
        // disjoint is true when no role is shared. Caller [VISITOR] against [ADMINISTRATOR] is
        // refused, and [VISITOR, ADMINISTRATOR] proceeds. An empty list on either side also
        // refuses.
        if (Collections.disjoint(requestContext.getRoles(), Arrays.asList(authorize.role()))) {
            // The Callable takes the place of the intercepted method's return value, and the
            // target method never runs.
            result = failedResult(authorize);
        } else {
            result = pjp.proceed();
        }
        return result;
    }

    private Callable<ResponseEntity<?>> failedResult(final Authorize authorize) {
        // Wrapping the builder in ApiResponse means a malformed header entry yields a 503 instead
        // of an exception.
        return new ApiResponse() {
            @Override
            public ResponseEntity<?> run() throws Exception {
                ResponseEntity.BodyBuilder response = ResponseEntity.status(authorize.unauthorizedStatus());
                if (authorize.unauthorizedResponseHeaders().length > 0) {
                    // each entry has the form "Name:Value"
                    for (String header : authorize.unauthorizedResponseHeaders()) {
                        // Splits at the first colon. "Retry-After:5" becomes header Retry-After with
                        // value 5, and a value may hold colons of its own. An entry without a
                        // colon throws here, and ApiResponse turns that into 503.
                        String[] split = header.split(":", 2);
                        response= response.header(split[0], split[1]);
                    }
                }
                return response.body("");
            }
        };
    }
}
