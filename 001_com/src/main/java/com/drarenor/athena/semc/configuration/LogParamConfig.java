/*
 * Registers a servlet filter that logs the start and end of each request, except for a fixed set
 * of servlet paths. Before the chain runs, it puts a trace id and, when known, the user and tenant
 * ids into the MDC, and logs address and header details. After the chain, it logs the cached
 * request and response bodies, each cut to 2000 bytes, plus the elapsed time, warns on slow calls
 * and clears the MDC. Both sides are wrapped in caching wrappers so the bodies can be read after
 * the handler has run, and the buffered response must then be copied back to the client.
 */
package com.drarenor.athena.semc.configuration;

import cn.hutool.core.util.IdUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.semc.util.WebToolUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * 请求日志记录配置
 * 记录接口请求与响应信息
 *
 */
@Configuration
public class LogParamConfig {

    private static final Logger log = LoggerFactory.getLogger(LogParamConfig.class);


    /**
     * 无需记录日志的接口
     */
    private static final Set<String> EXCLUDE_URL_SET = Sets.newHashSet(Lists.newArrayList(
            //获取配置文件
            "/api/env",
            //监控指标，无需记录
            "/semc/actuator/prometheus",
            //文件下载
            "/semc/common/downFile",
            // 行为任务事件回传记录
            "/semc/event/saveTracking"
    ));

    /**
     * 超过大小长度 截取
     */
    private static final int LOG_SIZE = 2000;


    /**
     * Declared as a Spring bean; OncePerRequestFilter guarantees the logic runs a single time per
     * request dispatch.
     */
    @Bean
    public OncePerRequestFilter contentCachingRequestFilter() {
        return new OncePerRequestFilter() {

            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, final FilterChain filterChain) throws ServletException, IOException {
                //是否需要记录日志的接口
                boolean isLog = !EXCLUDE_URL_SET.contains(request.getServletPath());
                // Stays 0 for excluded paths. The cost is computed only when isLog is true, so
                // this zero is never used. The clock starts after recordRequestStart, so the cost
                // leaves out the start-logging work.
                long startTime = 0L;
                if (isLog) {
                    //记录请求开始时的日志
                    recordRequestStart(request, response);
                    //记录请求开始时间
                    startTime = System.currentTimeMillis();
                }
                //包装请求 以此读入请求中的数据
                ContentCachingRequestWrapper wrappedRequest = new ContentCachingRequestWrapper(request);

                //包装响应
                ContentCachingResponseWrapper wrappedResponse = new ContentCachingResponseWrapper(response);

                //放过请求
                filterChain.doFilter(wrappedRequest, wrappedResponse);

                // The end log runs only after the whole downstream chain has returned. The cached
                // bodies therefore hold whatever the handler read and wrote.
                if (isLog) {
                    //记录耗时和日志
                    recordRequestEnd(wrappedRequest, wrappedResponse, System.currentTimeMillis() - startTime);
                }

                // Must run for every request, logged or not. The response wrapper buffers the
                // body, and without this copy the client would receive an empty body.
                wrappedResponse.copyBodyToResponse();
            }
        };
    }

    /**
     * 记录请求开始时的日志
     *
     * @param request
     * @param response
     */
    private void recordRequestStart(HttpServletRequest request, HttpServletResponse response) {
        // Any failure is caught and logged so that logging problems never interrupt the request
        // itself.
        try {
            // 添加调用方法轨迹id
            MDC.put("filter1", IdUtil.fastSimpleUUID());

            // Both the context and its user are checked for null. An anonymous request therefore
            // gets only the trace id in the MDC.
            if (AppAuthContextHolder.getContext() != null && AppAuthContextHolder.getContext().getAuthoredUser() != null) {
                String userId = AppAuthContextHolder.getContext().getAuthoredUser().getUserId();
                String tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
                // 添加用户  和租户信息
                MDC.put("userId", userId);
                MDC.put("tenantId", tenantId);
            }

            // A HashMap is used, so the order of the logged lines is not fixed.
            Map<String, String> extraInfoMap = new HashMap<>();
            extraInfoMap.put("Accessor IP", WebToolUtils.getRemortIP(request));
            extraInfoMap.put("Host IP", request.getRemoteHost());
            extraInfoMap.put("UrlPath", request.getRequestURL().toString());
            extraInfoMap.put("QueryString", request.getQueryString());
            extraInfoMap.put("Referer", request.getHeader("Referer"));
            // token不直接写入日志
            String token = request.getHeader("Token");
            // Only a non-blank token is masked. A null or blank header is logged as it is, so the
            // log shows whether a token was sent without revealing its value.
            extraInfoMap.put("Token", StringUtils.isNotBlank(token) ? "******" : token);
            extraInfoMap.put("traceId", request.getHeader("traceId"));
            extraInfoMap.put("requestedId", request.getHeader("X-Requested-With"));

            //提供调用方法名
            log.info(request.getServletPath() + " 接口请求开始，\r\n" + mapToString(extraInfoMap));
        } catch (Exception e) {
            log.error("记录请求开始异常", e);
        }
    }

    /**
     * 记录请求结束时
     *
     * @param requestWrapper 封装的请求
     * @param resultWrapper  封装的响应
     * @param cost           请求耗时
     */
    private void recordRequestEnd(ContentCachingRequestWrapper requestWrapper, ContentCachingResponseWrapper resultWrapper, long cost) {

        try {
            Map<String, String> logExtraInfo = new HashMap<>();

            // Holds only the bytes the downstream handler actually read. A body that was never
            // read shows up empty here.
            byte[] requestBytes = requestWrapper.getContentAsByteArray();
            // Bodies longer than LOG_SIZE are cut to their first 2000 bytes; for example, a
            // 5000-byte body logs bytes 0 to 1999. new String decodes the bytes with the platform
            // default charset.
            if (requestBytes.length > LOG_SIZE) {
                logExtraInfo.put("request", new String(slice(requestBytes, 0, LOG_SIZE)));
            } else {
                logExtraInfo.put("request", new String(requestBytes));
            }

            String contentType = resultWrapper.getContentType();
            // Binary downloads are logged as a placeholder instead of their bytes. The check is a
            // substring test, so a content type carrying extra parameters still matches.
            if (StringUtils.isNotBlank(contentType) && contentType.contains("application/octet-stream")) {
                logExtraInfo.put("response", "响应文件流");
            } else {
                byte[] responseBytes = resultWrapper.getContentAsByteArray();
                if (responseBytes.length > LOG_SIZE) {
                    logExtraInfo.put("response", new String(slice(responseBytes, 0, LOG_SIZE)));
                } else {
                    logExtraInfo.put("response", new String(responseBytes));
                }
            }

            // Cost is in milliseconds; for example, a cost of 1500 exceeds the 1000 threshold
            // below and logs both the slow-request warning and the end line.
            logExtraInfo.put("cost", cost + "");

            //大于1秒输出慢请求日志
            if (cost > 1000) {
                log.warn("慢请求：{}，{}", cost, requestWrapper.getServletPath());
            }

            //最终输出响应
            log.info(requestWrapper.getServletPath() + " 接口请求结束，\r\n" + mapToString(logExtraInfo));
        } catch (Exception e) {
            log.error("记录请求结束异常", e);
        } finally {
            try {
                // Runs after both success and failure, so the MDC values set in recordRequestStart
                // do not carry over to the next request handled on this thread.
                MDC.clear();
            }catch (Exception e){
                log.error("logMdcRemoveEx",e);
            }
        }
    }


    /**
     * Formats each entry as key:value followed by CRLF, then drops the final character, so only
     * the last CR remains; for example, {cost=12} becomes "cost:12\r". A null or empty map gives
     * an empty string.
     */
    private static String mapToString(Map<String, String> extraInfo) {
        StringBuilder sb = new StringBuilder();
        if (MapUtils.isEmpty(extraInfo)) {
            return "";
        }
        if (sb.length() > 0) {
            sb.append("\r\n");
        }
        for (String s : extraInfo.keySet()) {
            sb.append(s).append(":").append(extraInfo.get(s)).append("\r\n");
        }
        sb.setLength(Math.max(sb.length() - 1, 0));
        return sb.toString();
    }

    /**
     * byte切割
     *
     * @param original 原数组
     * @param start    开始
     * @param length   长度
     * @return 被切割的数组
     */
    private static byte[] slice(byte[] original, int start, int length) {
        // Copies length bytes starting at start. Callers pass start 0 and LOG_SIZE only when the
        // array is longer than LOG_SIZE, so the copy stays within bounds.
        byte[] slice = new byte[length];
        System.arraycopy(original, start, slice, 0, length);
        return slice;
    }
}
