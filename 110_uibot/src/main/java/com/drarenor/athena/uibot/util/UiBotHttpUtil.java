/*
 * Sends GET and POST requests through the RestTemplate bean from the Spring context and unwraps
 * the BaseResultDTO envelope of the reply. get and post attach the current locale and the
 * logged-in user's token as headers, while postNotWithToken sends only a JSON content type. Each
 * request method catches any exception, logs it at warn level and returns null. A null result
 * therefore means a null body, a null payload or a failure.
 */
package com.drarenor.athena.uibot.util;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.SpringUtil;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UiBotHttpUtil {
    private static final Logger log = LoggerFactory.getLogger(UiBotHttpUtil.class);

	public static RestTemplate restTemplate() {
        // Fetched from the Spring context on every call rather than cached.
        return SpringUtil.getBean(RestTemplate.class);
    }

    public static HttpHeaders buildBaseHttpHeaders(MediaType mediaType) {
		// Requires an authenticated user in AppAuthContextHolder. Inside get and post the
		// resulting BusinessException is caught, so those callers see null instead.
		AuthoredUser authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
        if (authoredUser == null) {
            throw BusinessException.create("Not logged in");
        }
        HttpHeaders headers = new HttpHeaders();
        if (mediaType != null) {
            headers.setContentType(mediaType);
        }
        // The locale comes from Spring's thread-bound LocaleContextHolder, e.g. "zh_CN".
        headers.add("locale", LocaleContextHolder.getLocale().toString());
        // The same token is sent under two header names.
        headers.add("digi-middleware-auth-user", authoredUser.getToken());
        headers.add("proxy_token", authoredUser.getToken());
        return headers;
    }

	public static HttpHeaders buildBaseHttpHeaders() {
		return buildBaseHttpHeaders(null);
	}

    public static <R> R get(String url, ParameterizedTypeReference<BaseResultDTO<R>> typeReference, Object... uriVariables) {
        try {
            // Headers are built inside the try, so a missing login also ends in a logged warning
            // and null.
            HttpHeaders headers = buildBaseHttpHeaders();
            // A GET carries headers only, with no body or content type.
            HttpEntity<String> requestEntity = new HttpEntity<>(headers);

            ResponseEntity<BaseResultDTO<R>> responseEntity = restTemplate()
                    .exchange(url, HttpMethod.GET, requestEntity, typeReference, uriVariables);
            BaseResultDTO<R> baseResultDTO = responseEntity.getBody();
            if (Objects.isNull(baseResultDTO)) {
                return null;
            }

            // Exceptions raised while unwrapping the envelope are caught below, like transport
            // errors.
            return baseResultDTO.getResponseWithException("");
        } catch (Exception e) {
            log.warn("Get fail", e);
        }

        return null;
    }

    public static <R> R post(String url, Object body
            , ParameterizedTypeReference<BaseResultDTO<R>> typeReference, Object... uriVariables) {
        try {
            // JSON content type plus the same locale and token headers as get.
            HttpHeaders headers = UiBotHttpUtil.buildBaseHttpHeaders(MediaType.APPLICATION_JSON);
            HttpEntity<Object> requestEntity = new HttpEntity<>(body, headers);

            ResponseEntity<BaseResultDTO<R>> responseEntity = UiBotHttpUtil.restTemplate()
                    .exchange(url, HttpMethod.POST, requestEntity, typeReference, uriVariables);
            BaseResultDTO<R> baseResultDTO = responseEntity.getBody();
            if (Objects.isNull(baseResultDTO)) {
                return null;
            }

            return baseResultDTO.getResponseWithException("");
        } catch (Exception e) {
            log.warn("Post fail", e);
        }

        return null;
    }

    public static <R> R postNotWithToken(String url, Object body
            , ParameterizedTypeReference<BaseResultDTO<R>> typeReference, Object... uriVariables) {
        try {
            // No auth headers are built, so this works without a logged-in user; uriVariables
            // still fill the {} placeholders in the url.
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<Object> requestEntity = new HttpEntity<>(body, headers);

            ResponseEntity<BaseResultDTO<R>> responseEntity = UiBotHttpUtil.restTemplate()
                    .exchange(url, HttpMethod.POST, requestEntity, typeReference, uriVariables);
            BaseResultDTO<R> baseResultDTO = responseEntity.getBody();
            if (Objects.isNull(baseResultDTO)) {
                return null;
            }

            return baseResultDTO.getResponseWithException("");
        } catch (Exception e) {
            log.warn("Post fail", e);
        }

        return null;
    }
}
