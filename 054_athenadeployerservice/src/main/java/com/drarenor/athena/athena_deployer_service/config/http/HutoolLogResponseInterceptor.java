/*
 * Hutool response interceptor that logs each response's status and content, then turns any
 * non-success status into a BusinessException, except 302 redirects, which pass through.
 */
package com.drarenor.athena.athena_deployer_service.config.http;

import cn.hutool.http.HttpInterceptor;
import cn.hutool.http.HttpResponse;

import com.drarenor.athena.base.BusinessException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;

public class HutoolLogResponseInterceptor implements HttpInterceptor<HttpResponse> {
    private final static Logger log = LoggerFactory.getLogger(HutoolLogResponseInterceptor.class);

    @Override
    public void process(HttpResponse httpResponse) {
        log.info(String.format("hutoolLog status:%d,响应info:%s", httpResponse.getStatus(), httpResponse.toString()));
        // Checked first because isOk accepts only 2xx codes, so a 302 would otherwise throw below.
        if (httpResponse.getStatus()== HttpStatus.FOUND.value()) {
            return;
        } else if (!httpResponse.isOk()) {
            throw new BusinessException(String.format("hutoolLog 响应异常,status:%d,响应内容:%s", httpResponse.getStatus(), httpResponse.body()));
        }

    }


}
