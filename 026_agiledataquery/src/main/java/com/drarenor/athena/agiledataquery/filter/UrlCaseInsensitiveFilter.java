/*
 * Rewrites requests under the knowledgegraph service path so that the final path segment starts
 * with a lowercase letter. It then passes on a wrapped request whose URI, servlet path, path info
 * and request URL all report the rewritten path. Other paths and segments that already start
 * lowercase go through untouched, and a request attribute stops the same request from being
 * rewritten twice.
 */
package com.drarenor.athena.agiledataquery.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * URL路径大小写处理Filter
 * 
 * <p>这个Filter在Servlet容器层面处理URL路径的大小写问题，
 * 将knowledgegraph路径最后一段的首字母转换为小写。</p>
 */
public class UrlCaseInsensitiveFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(UrlCaseInsensitiveFilter.class);


    /**
     * Request attribute name whose presence marks a request as already handled; the stored value
     * is Boolean.TRUE.
     */
    private static final String PROCESSED_ATTRIBUTE = "url_case_insensitive_processed";

    
    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        logger.info("UrlCaseInsensitiveFilter initialized");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
            throws IOException, ServletException {
        
        // Assumes an HTTP request; any other ServletRequest fails this cast with
        // ClassCastException.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        
        // 检查是否已经被处理过，避免重复处理
        if (httpRequest.getAttribute(PROCESSED_ATTRIBUTE) != null) {
            logger.debug("Request already processed by UrlCaseInsensitiveFilter, skipping...");
            chain.doFilter(request, response);
            return;
        }
        
        // 标记为已处理
        httpRequest.setAttribute(PROCESSED_ATTRIBUTE, Boolean.TRUE);
        
        String originalUri = httpRequest.getRequestURI();
        String contextPath = httpRequest.getContextPath();
        
        // 移除context path前缀进行处理
        String relativePath = originalUri;
        if (contextPath != null && !contextPath.isEmpty()) {
            // Strips the context path by length, relying on the URI starting with it: context /app
            // and URI /app/restful/service/knowledgegraph/GetNode give
            // /restful/service/knowledgegraph/GetNode.
            relativePath = originalUri.substring(contextPath.length());
        }
        
        // 只处理knowledgegraph相关的API路径
        if (!relativePath.startsWith("/restful/service/knowledgegraph")) {
            chain.doFilter(request, response);
            return;
        }
        
        // 分析路径片段，将最后一段的首字母转换为小写
        String[] pathSegments = relativePath.split("/");
        if (pathSegments.length < 2) {
            chain.doFilter(request, response);
            return;
        }
        
        // 获取最后一个片段
        String lastSegment = pathSegments[pathSegments.length - 1];
        // GetNode becomes getNode; a segment starting with a non-letter such as a digit is rebuilt
        // unchanged because toLowerCase leaves that character as it is.
        if (!lastSegment.isEmpty() && !Character.isLowerCase(lastSegment.charAt(0))) {
            // 转换为首字母小写
            String correctedLastSegment = Character.toLowerCase(lastSegment.charAt(0)) + 
                                        (lastSegment.length() > 1 ? lastSegment.substring(1) : "");

            // 重新构建路径
            pathSegments[pathSegments.length - 1] = correctedLastSegment;
            // Joining restores the leading slash from the empty first element, and the context
            // path is then put back, giving /app/restful/service/knowledgegraph/getNode.
            String correctedPath = String.join("/", pathSegments);
            final String correctedUri = (contextPath != null ? contextPath : "") + correctedPath;
            
            // 记录路径转换
            logger.debug("URL路径转换: {} -> {}", originalUri, correctedUri);
            
            // 创建包装的request，修改getRequestURI()返回
            HttpServletRequestWrapper requestWrapper = new HttpServletRequestWrapper(httpRequest) {
                @Override
                public String getRequestURI() {
                    return correctedUri;
                }
                
                // The whole context-relative path becomes the servlet path and path info is null,
                // so mapping sees the corrected path as one piece.
                @Override
                public String getServletPath() {
                    // 返回修正后的路径
                    return correctedPath;
                }
                
                @Override
                public String getPathInfo() {
                    return null;
                }
                
                @Override
                public StringBuffer getRequestURL() {
                    // 构建正确的RequestURL
                    StringBuffer url = new StringBuffer();
                    url.append(getScheme()).append("://").append(getServerName());
                    // The port is omitted for 80 or 443 whatever the scheme, and the query string
                    // is not appended.
                    if (getServerPort() != 80 && getServerPort() != 443) {
                        url.append(":").append(getServerPort());
                    }
                    url.append(getRequestURI());
                    return url;
                }
            };
            
            // 使用修改后的request继续处理
            chain.doFilter(requestWrapper, response);
        } else {
            // 不需要处理，直接继续
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {
        logger.info("UrlCaseInsensitiveFilter destroyed");
    }
}
