/*
 * Sets up Spring Security for a stateless, token-based API. A WebSecurityCustomizer takes some
 * requests out of security entirely: configured white-list paths, every OPTIONS request, and
 * requests judged to belong to the deployer virtual apps. Every other request passes through the
 * filter chain and must be authenticated there. TokenFilter takes the place of the
 * username/password filter and is built with the token provider and UserAuthProvider. Requests
 * that are not authenticated are answered by TokenAuthenticationEntryPoint, no HTTP session is
 * created, and CSRF protection is turned off.
 */
package com.drarenor.athena.security;

import com.drarenor.athena.config.BranchConfig;
import com.drarenor.athena.config.UserAutoConfig;
import com.drarenor.athena.enums.VirtualApp;
import com.drarenor.athena.filter.TokenFilter;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.security.custom.LoginOutJsonHandler;
import com.drarenor.athena.security.custom.MyUserDetailService;
import com.drarenor.athena.security.custom.TokenAuthenticationEntryPoint;
import com.drarenor.athena.security.custom.TokenAuthenticationProvider;
import com.drarenor.athena.service.user.UserAuthProvider;
import com.drarenor.athena.utils.InterceptorVirtualAppUtil;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.config.annotation.authentication.configuration.AuthenticationConfiguration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
public class SecurityConfig {
    @Autowired
    private MyUserDetailService userDetailService;
    @Autowired
    private UserAutoConfig userAutoConfig;
    @Autowired
    public BranchConfig branchConfig;

//
//  这个方法接收一个 WebSecurity 类型的参数，它表示你可以对 Spring Security 进行全局的配置。
//  WebSecurity 是用来配置全局的、不受任何组件（如过滤器链）影响的设置。你可以做一些全局性的配置，
//  例如设置静态资源、忽略路径等。
//  所以，如果你想要忽略某些URL或者某些请求，那么应该使用 WebSecurity.ignoring()
    //这个拦截不用走filter
    @Bean
    public WebSecurityCustomizer webSecurityCustomizer() {

        // Spring runs this lambda while it builds WebSecurity at startup, so the white list is
        // read from UserAutoConfig once and not on each request.
        return (web) -> {

            String whiteList = userAutoConfig.getWhiteList();
            if (!StringUtils.isEmpty(whiteList)) {
                web.ignoring().requestMatchers(whiteList.split(","));
            }

            //拦截OPTIONS请求
            web.ignoring().requestMatchers(HttpMethod.OPTIONS);
            //拦截部署者的访问请求
            web.ignoring().requestMatchers(request->
                    InterceptorVirtualAppUtil.judgeVirtualApp(request, VirtualApp.DEPLOYER)
                    || InterceptorVirtualAppUtil.judgeVirtualApp(request, VirtualApp.DEPLOYER_SERVICE));
        };
    }

    private static final String[] SWAGGER_WHITELIST = {
            "/swagger-resources/**",
            "/swagger-ui/**",
            "/swagger-ui.html",
            "/v3/api-docs/**",
            "/webjars/**",
            "/doc.html",
            "/task/pageDesigner/*",
            "/actuator/*",
            "/healthcheck",
            "/eai/callback", //eai回调
            "/application/getExampleApp", //获取示例APP
            "/ws/**",
    };


//	用于配置哪些请求需要经过Spring Security的过滤器链进行处理，以及处理顺序。
    //不在WebSecurityCustomizer里面的接口才会走到这个来

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity httpSecurity, AuthenticationManager authenticationManager) throws Exception {
        // anyRequest().authenticated() sends each unauthenticated request to the entry point set
        // above. Because the session policy is STATELESS, no security context is kept between
        // requests, so each request has to carry its own token for TokenFilter. Calling
        // authenticationProvider() here returns the container's singleton, because @Configuration
        // classes proxy their @Bean methods.
        httpSecurity
                .exceptionHandling(exception -> exception.authenticationEntryPoint(new TokenAuthenticationEntryPoint()))
                .authorizeHttpRequests(authorizeHttpRequests ->
                        authorizeHttpRequests
                                .anyRequest().authenticated()
                ).sessionManagement(sessionManagement ->
                                sessionManagement
                                .sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authenticationProvider(authenticationProvider())
                .addFilterAt(new TokenFilter(authenticationProvider(),userAuthProvider), UsernamePasswordAuthenticationFilter.class)
                .csrf(AbstractHttpConfigurer::disable);

        // Builds the chain with the filters and rules configured above.
        return httpSecurity.build();
    }

    @Bean
    public AuthenticationProvider authenticationProvider() {
        // The provider gets MyUserDetailService so that it can load users by name.
        return new TokenAuthenticationProvider(userDetailService);
    }

    //AuthenticationProvider 是定义如何认证一个特定类型的请求，例如 TokenAuthenticationProvider 可以定义如何认证一个基于令牌的请求。
    // AuthenticationManager 是一个接口，表示身份验证的管理器。
    // 它的主要目标是处理身份验证请求，并决定认证是否成功。

    @Bean
    public AuthenticationManager authenticationManager(AuthenticationConfiguration config) throws Exception {
        // Exposes the manager that AuthenticationConfiguration assembles, so it can be injected as
        // a bean, for example into securityFilterChain.
        return config.getAuthenticationManager();
    }

    @Bean
    public LoginOutJsonHandler jsonHandler(){
        return new LoginOutJsonHandler();
    }

    @Autowired
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;
    /**
     * Field injection fills this in before securityFilterChain runs on this configuration
     * instance, so TokenFilter receives a non-null provider.
     */
    @Autowired
    private UserAuthProvider userAuthProvider;

}
