/*
 * Hutool response interceptor that logs each response's status and toString. Any non-success
 * status is turned into a BusinessException carrying the status and body, so callers never receive
 * that response object.
 */
package com.drarenor.athena.athenadeployer.config.http;

import cn.hutool.http.HttpInterceptor;
import cn.hutool.http.HttpResponse;

import com.drarenor.athena.athenadeployer.domain.base.BusinessException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HutoolLogResponseInterceptor implements HttpInterceptor<HttpResponse> {
    @Override
    public void process(HttpResponse httpResponse) {
        log.info(String.format("hutoolLog status:%d,响应info:%s",httpResponse.getStatus(),httpResponse.toString()));

        if (!httpResponse.isOk()){
            throw new BusinessException(String.format("hutoolLog 响应异常,status:%d,响应内容:%s",httpResponse.getStatus(),httpResponse.body()));
        }
    }
}
