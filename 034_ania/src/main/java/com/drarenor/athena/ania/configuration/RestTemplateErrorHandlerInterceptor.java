/*
 * Reports an alarm to an alarm service whenever an outgoing RestTemplate call fails or returns a
 * non-2xx status. It uses a WebClient built once at startup. intercept runs the request and sends
 * any failure to recordAlarm. recordAlarm maps the request path to an alarm code and enum,
 * resolves the tenant from the auth context, and posts the alarm asynchronously with a tenant
 * token. Errors raised inside the reporting block are only logged, so they do not alter the
 * intercepted call's response.
 */
package com.drarenor.athena.ania.configuration;

import com.drarenor.athena.ania.common.AlarmConstant;
import com.drarenor.athena.ania.common.enums.AlarmEnum;
import com.drarenor.athena.ania.entity.AlarmRequest;
import com.drarenor.athena.ania.env.EnvProperties;
import com.drarenor.athena.ania.helper.IamHelper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.MessageUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Objects;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * rest template拦截器 - http请求异常捕捉
 **/
@Component
@Slf4j
public class RestTemplateErrorHandlerInterceptor implements ClientHttpRequestInterceptor {

    @Autowired
    MessageUtils messageUtils;

    @Autowired
    RestTemplate restTemplate;

    @Autowired
    EnvProperties envProperties;

    @Autowired
    WebClient.Builder webClientBuilder;
    /**
     * Alarm endpoint path. It is both the POST target and the path for which no alarm is ever
     * raised.
     */
    static final String alarmMessage = "/restful/standard/alarm/message";

    private WebClient webClient;

    @PostConstruct
    public void init(){
        // Built after injection because the injected fields are not set during construction. The
        // base URL comes from getSmartDataAlarm, so this must run before any alarm is posted.
        this.webClient = webClientBuilder.baseUrl(envProperties.getSmartDataAlarm()).build();
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        ClientHttpResponse response = null;
        // With no application context, the request runs with no alarm handling at all.
        ApplicationContext applicationContext = SpringContextHolder.getApplicationContext();
        if (Objects.isNull(applicationContext)) {
            response = execution.execute(request, body);
        } else {
            try {
                response = execution.execute(request, body);
                // A non-2xx response is still returned to the caller unchanged; the alarm is only
                // a side effect.
                if (!response.getStatusCode().is2xxSuccessful()) {
                	handleErrorResponse(request, response);
                }
            } catch (Exception e) {
            	handleIOException(request, e);
            	// If execute itself threw, response is still null and the exception is rethrown
            	// after the alarm. If a later step such as reading the status threw, the exception
            	// is dropped and the response is returned.
            	if (response == null) {
            		throw e;
            	}
            }
        }
        return response;
    }
    
    private void handleErrorResponse(HttpRequest request, ClientHttpResponse response) {
    	recordAlarm(request.getURI());
    }

    private void handleIOException(HttpRequest request, Exception e) {
    	recordAlarm(request.getURI());
    }
    
    private void recordAlarm(URI uri) {
        if (alarmMessage.equals(uri.getPath())) {
            return;
        }
        if(!envProperties.isAlarm()){
            return;
        }
    	IamHelper iamHelper = SpringContextHolder.getBean(IamHelper.class);
    	try {
            // Only a path registered in ALARMMAP whose code resolves to a non-null AlarmEnum sends
            // anything; any other path is skipped without logging.
            String alarmCode = AlarmConstant.ALARMMAP.get(uri.getPath());
            AlarmEnum alarmEnum = AlarmEnum.getAlarmEnum(alarmCode);
            if (Objects.nonNull(alarmEnum)) {
                // With no authored user, or an empty tenant id, the tenant becomes "asa" both in
                // the request body and when fetching the token.
                String tenantId = "";
                if (Objects.nonNull(AppAuthContextHolder.getContext().getAuthoredUser())) {
                	tenantId = AppAuthContextHolder.getContext().getAuthoredUser().getTenantId();
				}
                AlarmRequest alarmRequest = AlarmRequest.builder()
                        .appCode("ania")
                        .appId(alarmEnum.getAlarmComponent())
                        .isError("1")
                        .errorCode(alarmCode)
                        .exception(messageUtils.getMessage(alarmCode))
                        .pinpointId(Objects.nonNull(MDC.get("PtxId")) ? MDC.get("PtxId") : "")
                        .tenantId(StringUtils.isEmpty(tenantId) ? "asa" : tenantId)
                        .build();
                webClient.post()
                        .uri(alarmMessage)
                        .header("Content-Type", "application/json")
                        .header("token", iamHelper.getTenantToken(StringUtils.isEmpty(tenantId) ? "asa" : tenantId))
                        .bodyValue(alarmRequest)
                        .retrieve()
                        .bodyToMono(String.class)
                        .subscribe(x ->log.debug("对接告警平台响应: "+ x));
            }
        }catch (Exception e) {
			log.error("report SD alarm error" , e);
		}
    }

}
