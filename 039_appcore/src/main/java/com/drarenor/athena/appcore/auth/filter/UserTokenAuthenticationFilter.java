/*
 * Authenticates each HTTP request before the rest of the filter chain runs, turning request
 * headers into user identities stored in the per-thread AppAuthContextHolder context and as
 * request attributes. It first tries the security-token header; when that yields no versioned
 * identity, it asks IAM for the user behind the user token, and a failed lookup gets a 401 JSON
 * body unless AntPathRequestMatcher lists the path. An optional proxy token from another tenant
 * adds a proxy identity, and an integration identity is resolved per tenant through TokenCache.
 * The context is cleared when a request starts and again after the chain returns.
 */
package com.drarenor.athena.appcore.auth.filter;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.DwAthenaAuthProperties;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.constant.ErrorTypeEnum;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SecurityTokenCommonUtils;
import com.drarenor.athena.appcore.util.TokenCache;
import com.drarenor.athena.appcore.web.AntPathRequestMatcher;
import com.drarenor.athena.iam.sdk.manager.IamAuthManager;
import com.drarenor.athena.iam.sdk.manager.IamManager;
import com.drarenor.athena.iam.sdk.meta.dto.response.AuthoredUserDTO;
import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.core.util.io.serialize.json.JaJson;
import com.galritor.agile.spring.boot.util.JaI18nUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.Ordered;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Returning HIGHEST_PRECEDENCE puts identities in place before other ordered filters that may read
 * them.
 */
public class UserTokenAuthenticationFilter extends OncePerRequestFilter implements Ordered {
    private final static Logger log = LoggerFactory.getLogger(UserTokenAuthenticationFilter.class);

    /**
     * The path patterns are loaded once, at construction; AntPathRequestMatcher.inWriteList relies
     * on this having run.
     */
    public UserTokenAuthenticationFilter(DwAthenaAuthProperties dwAthenaAuthProperties) {
        AntPathRequestMatcher.initRequestMatchers(dwAthenaAuthProperties);
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain) throws IOException, ServletException {
        // 清空当前请求上下文
        AppAuthContextHolder.clearContext();
        // Pre-flight OPTIONS requests skip all token handling and are never rejected;
        // String.matches with the pattern "OPTIONS" is an exact, case-sensitive comparison.
        if (request.getMethod().matches(HttpMethod.OPTIONS.name())) {
            chain.doFilter(request, response); // just continue for pre-flight request.
            return;
        }
        // 用户验证token只从请求头中获取
        setCustomRequestHeader(request);
        // The digi-middleware-auth-user header wins; the plain token header is read only when it
        // is missing or empty.
        String userToken = request.getHeader("digi-middleware-auth-user");
        if (StringUtils.isEmpty(userToken)) {
            userToken = request.getHeader("token");
        }
        AuthoredUser authentication = null;
        AuthoredUser proxyAuthentication = null;
        // 从请求头中的安全token解析用户身份
        String securityToken = request.getHeader("security-token");
        if (!StringUtils.isEmpty(securityToken)) {
            authentication = SecurityTokenCommonUtils.getAuthoredUserBySecurityToken(securityToken);
            // A security token may carry an identity without the raw token, so the header token is
            // attached for the later IAM exchange and security token generation.
            if (null != authentication && StringUtils.isEmpty(authentication.getToken())) {
                // token的值来源于请求头
                authentication.setToken(userToken);
            }
        }
        // An identity decoded from the security token is used as is only when it has a non-empty
        // version; with no version, or no security token, the user token is looked up in IAM
        // instead.
        if (authentication != null && !JaStringUtil.isSafeEmpty(authentication.getVersion())) {
            verifyAndExchangeIamToken(authentication);
        } else {
            // Dropping the old security token forces a new-format one to be generated further down
            // for this request.
            securityToken = null; //清理旧版token转新格式token
            try {
                authentication = getUserInfo(userToken);
                verifyAndExchangeIamToken(authentication);
            } catch (BusinessException ex) {
                //如果业务写了某个地址不校验，即使token错了，也不报错
                //不在白名单中的地址均需要校验
                if (!AntPathRequestMatcher.inWriteList(request)) {
                    // writeUnAuth either writes a 401 body or rethrows; on listed paths the
                    // failure is swallowed and the chain continues without the IAM result.
                    writeUnAuth(request, response, ex);
                    return;
                }
            }
        }
        // The proxy token is optional; when present it is resolved in IAM like the user token.
        String proxyToken = getRequestProxyToken(request);
        if (JaStringUtil.isNotEmpty(proxyToken)) {
            try {
                proxyAuthentication = getUserInfo(proxyToken);
                // The proxy identity is published only when both tenant ids are present and
                // differ. Example: caller tenant A, proxy tenant B gives a stored proxy user; both
                // A drops the proxy, so the request runs as the caller alone.
                if (proxyAuthentication != null && JaStringUtil.isNotEmpty(authentication.getTenantId()) && JaStringUtil.isNotEmpty(proxyAuthentication.getTenantId())) {
                    if (authentication.getTenantId().equals(proxyAuthentication.getTenantId())) {
                        proxyAuthentication = null;
                        proxyToken = null;
                    } else {
                        request.setAttribute("digi-middleware-proxy-auth-user-data", proxyAuthentication);
                        AppAuthContextHolder.getContext().setProxyAuthoredUser(proxyAuthentication);
                    }
                }
            } catch (Exception e) {
                // A failed proxy lookup is only logged; the request is not rejected for it.
                logger.error("代理token失效", e);
            }
        }

        // 传递`user`属性
        if (authentication != null) {
            // A security token is generated only when none survived above. With a proxy identity,
            // the proxy token and identity come first and the caller is passed as the last
            // argument; otherwise the caller's own token and identity are used.
            if (StringUtils.isEmpty(securityToken)) {
                if (proxyAuthentication != null) {
                    securityToken = SecurityTokenCommonUtils.generateSecurityToken("", proxyToken, proxyAuthentication, authentication);
                } else {
                    securityToken = SecurityTokenCommonUtils.generateSecurityToken("", userToken, authentication, null);
                }
            }
            // 写入到当次HTTP请求对象
            request.setAttribute("digi-middleware-auth-user-data", authentication);
            // 当前线程中保存安全token 和 验证过的用户信息
            AppAuthContextHolder.getContext().setSecurityToken(securityToken);
            AppAuthContextHolder.getContext().setAuthoredUser(authentication);
            // 保存代理token
            AppAuthContextHolder.getContext().setProxyToken(proxyToken);
        }
        // 写入MDC，用于日志记录
        String routerKey = request.getHeader("routerKey");
        // routerKey is put into MDC only when it has text, so log lines can be grouped by it.
        if (StringUtils.hasText(routerKey)) {
            MDC.put("routerKey", routerKey);
        }
        chain.doFilter(request, response);
        // Clearing after the chain keeps this request's identity from reaching the next request
        // served on the same thread; the clear at the start of doFilterInternal covers cases where
        // this line is not reached.
        AppAuthContextHolder.clearContext();
    }

    private String getRequestProxyToken(HttpServletRequest request) {
        // Header names are tried in order proxy_token, digi-proxy-token, proxy-token; the first
        // non-empty one wins.
        String proxyToken = request.getHeader("proxy_token");
        if (StringUtils.isEmpty(proxyToken)) {
            proxyToken = request.getHeader("digi-proxy-token");
        }
        if (StringUtils.isEmpty(proxyToken)) {
            proxyToken = request.getHeader("proxy-token");
        }
        return proxyToken;
    }

    private void writeUnAuth(HttpServletRequest request, HttpServletResponse response, BusinessException ex) throws IOException {
        // Exceptions without a business error code are rethrown to the container; only those with
        // a code get the 401 JSON body built by getBaseResultG.
        if (JaStringUtil.isEmpty(ex.getBizErrorCode())) {
            throw ex;
        } else {
            response.setStatus(HttpStatus.UNAUTHORIZED.value());
            response.setCharacterEncoding("UTF-8");
            response.setContentType("application/json");
            BaseResultDTO<Object> result = getBaseResultG(request.getRequestURL().toString(), ex);
            response.getWriter().println(JaJson.toString(result));
        }
    }

    @Override
    public int getOrder() {
        return HIGHEST_PRECEDENCE;
    }

    /**
     * Copies every request header into the context map so later code can read them; getHeader
     * keeps only the first value of a repeated header, and any failure is only logged.
     */
    private void setCustomRequestHeader(HttpServletRequest httpRequest) {
        try {
            Map<String, Object> headerMap = new HashMap<>(16);
            Enumeration<String> headerNames = httpRequest.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String key = headerNames.nextElement();
                String value = httpRequest.getHeader(key);
                headerMap.put(key, value);
            }
            AppAuthContextHolder.getContext().setRequestHeader(headerMap);
        } catch (Exception e) {
            logger.warn("请求头赋值失败");
        }
    }

    /**
     * The token passed in overwrites the one in the IAM reply, so the identity always carries the
     * token it was looked up with.
     */
    public AuthoredUser getUserInfo(String userToken) {
        AuthoredUserDTO userInfo = IamAuthManager.getUserInfo(userToken);
        AuthoredUser authoredUser = covert(userInfo);
        authoredUser.setToken(userToken);
        return authoredUser;
    }


    /**
     * 若身份无租户或本身就是集成账号，则直接复制一份作为集成账号；否则按租户获取集成账号，
     * 获取失败时同样复制当前身份，赋值给当前线程上下文IntegrationUser属性，待用
     *
     * @param authentication 当前鉴权下的身份token信息
     */
    public void verifyAndExchangeIamToken(AuthoredUser authentication) {
        // A null tenant id, or a user that already is the integration account, is copied as the
        // integration identity without an IAM call; an empty but non-null tenant id still goes
        // through the exchange.
        if (null == authentication.getTenantId() || "integration".equals(authentication.getUserId())) {
            setIntegrationAuthoreUser(authentication);
        } else {
            try {
                // TokenCache is given the tenant id and a loader that builds the integration
                // identity through queryLoginInternal.
                AuthoredUser authoredUser = TokenCache.getOrLoadAuthoredUser(authentication.getTenantId(), (tenantId) -> queryLoginInternal(authentication));
                AppAuthContextHolder.getContext().setIntegrationAuthoredUser(authoredUser);
            } catch (Exception e) {
                // Any failure of the exchange falls back to copying the caller, so an integration
                // identity is always set on this path.
                log.warn("获取用户集成金钥失败");
                setIntegrationAuthoreUser(authentication);
            }
        }
    }

    private AuthoredUser queryLoginInternal(AuthoredUser authentication) {
        AuthoredUser result = IamManager.queryApiVirtualToken(authentication.getTenantId());
        // The fixed id "integration" is what verifyAndExchangeIamToken checks, so such an identity
        // is copied rather than exchanged again; the version comes from the caller.
        result.setUserName("集成账号");
        result.setUserId("integration");
        result.setVersion(authentication.getVersion());
        return result;
    }

    private void setIntegrationAuthoreUser(AuthoredUser authentication) {
        // A new object is built so the integration identity and the caller's identity are separate
        // instances; only these nine fields are carried over.
        AuthoredUser copy = new AuthoredUser();
        copy.setToken(authentication.getToken());
        copy.setSid(authentication.getSid());
        copy.setTenantSid(authentication.getTenantSid());
        copy.setTenantId(authentication.getTenantId());
        copy.setTenantName(authentication.getTenantName());
        copy.setIdentityType(authentication.getIdentityType());
        copy.setUserId(authentication.getUserId());
        copy.setUserName(authentication.getUserName());
        copy.setVersion(authentication.getVersion());
        AppAuthContextHolder.getContext().setIntegrationAuthoredUser(copy);
    }

    /**
     * A null DTO gives null; otherwise the same nine identity fields are copied one by one.
     */
    public AuthoredUser covert(final AuthoredUserDTO authoredUserDTO) {
        if (authoredUserDTO == null) {
            return null;
        }
        AuthoredUser authoredUser = new AuthoredUser();
        authoredUser.setSid(authoredUserDTO.getSid());
        authoredUser.setUserId(authoredUserDTO.getUserId());
        authoredUser.setUserName(authoredUserDTO.getUserName());
        authoredUser.setToken(authoredUserDTO.getToken());
        authoredUser.setTenantSid(authoredUserDTO.getTenantSid());
        authoredUser.setTenantId(authoredUserDTO.getTenantId());
        authoredUser.setTenantName(authoredUserDTO.getTenantName());
        authoredUser.setIdentityType(authoredUserDTO.getIdentityType());
        authoredUser.setVersion(authoredUserDTO.getVersion());
        return authoredUser;
    }

    /**
     * 未取到国际化消息时的消息前缀
     */
    private static final String[] PREFIXES = {"NoSuch", "ParseError"};

    public BaseResultDTO<Object> getBaseResultG(String path, BusinessException businessException) {
        // Status and error code are always 401 here, whatever the exception carries; only the
        // messages and the business code come from it.
        JaLog.error("{} error : {}", path, businessException);
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        // 业务错误码
        result.setBizErrorCode(businessException.getBizErrorCode());
        // 业务错误消息
        result.setBizErrorMsg(getBizErrorMsg(businessException));
        // 返回状态码
        result.setStatus(HttpStatus.UNAUTHORIZED.value());
        // 返回状态码描述
        result.setStatusDescription(HttpStatus.UNAUTHORIZED.getReasonPhrase());
        // 错误请求路由
        result.setPath(path);
        // 异常错误类型
        result.setErrorType(ErrorTypeEnum.BUSINESS.getValue());
        // 错误码
        result.setErrorCode(String.valueOf(HttpStatus.UNAUTHORIZED.value()));
        // 错误信息
        result.setErrorMessage(getErrorMessage(businessException));
        // 服务器时间戳毫秒级
        result.setServerTime(System.currentTimeMillis());
        return result;
    }

    private String getBizErrorMsg(BusinessException businessException) {
        if (StringUtils.isEmpty(businessException.getBizErrorMsg())) {
            // 使用biz error code 获取错误消息
            String codeMsg = JaI18nUtil.getMessage(businessException.getBizErrorCode());
            // When the exception has no business message, it is looked up by business code; a
            // result starting with NoSuch or ParseError counts as not found and is replaced by the
            // locale default.
            if (Arrays.stream(PREFIXES).anyMatch(codeMsg::startsWith)) {
                codeMsg = genDefaultErrMsg();
            }
            return codeMsg;
        } else {
            return businessException.getBizErrorMsg();
        }
    }

    /**
     * 获取异常错误信息
     *
     * @param businessException 业务异常
     * @return Object
     */
    private Object getErrorMessage(BusinessException businessException) {
        if (StringUtils.isEmpty(businessException.getErrorMessage())) {
            // 使用通用错误码去直接获取
            String codeMsg = JaI18nUtil.getMessage(businessException.getErrorCode());
            // The same fallback as for the business message, but keyed by the general error code.
            if (Arrays.stream(PREFIXES).anyMatch(codeMsg::startsWith)) {
                codeMsg = genDefaultErrMsg();
            }
            return codeMsg;
        } else {
            return businessException.getErrorMessage();
        }
    }

    public String genDefaultErrMsg() {
        String local = LocaleContextHolder.getLocale().toString();
        String errorMessage = "页面出现异常，请联系客服！";
        // The locale string is compared in both underscore and hyphen form; any other locale, for
        // example en_GB, gets the simplified Chinese text set above.
        if (Objects.equals(local, "zh_TW") || Objects.equals(local, "zh-TW")) {
            errorMessage = "頁面出現異常，請聯系客服！";
        }
        if (Objects.equals(local, "en_US") || Objects.equals(local, "en-US")) {
            errorMessage = "The page is abnormal, please contact customer service!";
        }
        return errorMessage;
    }


}
