/*
 * Once the handler adapter has been set up, replaces each response-body processor in its return
 * value handler list with a NullToDapResponseReturnValueHandler that wraps it. All other handlers
 * keep their positions.
 */
package com.drarenor.athena.agiledataquery.config;

import com.drarenor.athena.agiledataquery.aspect.NullToDapResponseReturnValueHandler;

import java.util.stream.Collectors;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

/**
 * Every response body, null included, goes out as a DapResponse.
 */
@Configuration
public class DapResponseConfig implements InitializingBean {

    @Autowired
    private RequestMappingHandlerAdapter handlerAdapter;

    @Override
    public void afterPropertiesSet() {
        // Order matters here: Spring uses the first handler that supports a return type. The
        // wrapper therefore takes the original processor's exact position instead of being
        // appended at the end.
        handlerAdapter.setReturnValueHandlers(handlerAdapter.getReturnValueHandlers().stream()
                .map(handler -> handler instanceof RequestResponseBodyMethodProcessor ? new NullToDapResponseReturnValueHandler(handler) : handler)
                .collect(Collectors.toList()));
    }
}
