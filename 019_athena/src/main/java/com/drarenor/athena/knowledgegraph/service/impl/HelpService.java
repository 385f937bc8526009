/*
 * Exposes an anonymous POST endpoint that returns whatever request body it receives.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;

import org.springframework.stereotype.Service;

/**
 * 帮助：回传请求内容；路径 /restful/standard/knowledgegraph/help/echo
 */
@DWRestfulService
@Service
public class HelpService implements DWService {

    @DWRequestMapping(path = "/help/echo", method = DWRequestMethod.POST)
    @AllowAnonymous
    public Object echo(Object requestValue) {
        return requestValue;
    }
}
