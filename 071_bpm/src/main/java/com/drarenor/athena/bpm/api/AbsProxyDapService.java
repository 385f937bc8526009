/*
 * Adds DAP-specific overloads on top of AbsProxyService that return a typed payload instead of a
 * raw ResponseEntity. Every GET, POST, PUT and DELETE variant funnels into the six-argument
 * doDAPExecute. That method calls the inherited doExecute with the response typed as
 * DAPResponse<Object>, checks the body and status, and then unwraps the model. Transport failures
 * are already turned into DWRuntimeException by doExecute. Only responses that come back normally
 * reach the checks here.
 */
package com.drarenor.athena.bpm.api;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.athena.bpm.api.model.ApiErrorModel;
import com.drarenor.athena.bpm.api.model.DAPResponse;

import java.util.Map;
import java.util.Objects;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Subclasses pass their appId up and still have to supply getDomainUrl, which doExecute prepends
 * to every relative url.
 */
public abstract class AbsProxyDapService extends AbsProxyService {
    protected AbsProxyDapService(String appId) {
        super(appId);
    }

    /**
     * Each overload fixes the HTTP method and fills the missing headers or uriVariables with null.
     * For example, doGet(url, type) becomes doDAPExecute(url, GET, null, type, null), and null
     * uriVariables selects the variable-free exchange in doExecute.
     */
    protected <E> E doGet(String url, Map<String, String> headers, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, headers, HttpMethod.GET, null, responseType, uriVariables);
    }

    protected <E> E doGet(String url, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, HttpMethod.GET, null, responseType, uriVariables);
    }

    protected <E> E doGet(String url, Class<E> responseType) {
        return doDAPExecute(url, HttpMethod.GET, null, responseType, null);
    }

    protected <E> E doGet(String url, Map<String, String> headers, Class<E> responseType) {
        return doDAPExecute(url, headers, HttpMethod.GET, null, responseType, null);
    }

    protected <E> E doPost(String url, Object body, Map<String, String> headers, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, headers, HttpMethod.POST, body, responseType, uriVariables);
    }

    protected <E> E doPost(String url, Object body, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, HttpMethod.POST, body, responseType, uriVariables);
    }

    protected <E> E doPost(String url, Object body, Map<String, String> headers, Class<E> responseType) {
        return doDAPExecute(url, headers, HttpMethod.POST, body, responseType, null);
    }

    protected <E> E doPost(String url, Object body, Class<E> responseType) {
        return doDAPExecute(url, HttpMethod.POST, body, responseType, null);
    }

    protected <E> E doPut(String url, Object body, Map<String, String> headers, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, headers, HttpMethod.PUT, body, responseType, uriVariables);
    }

    protected <E> E doPut(String url, Object body, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, HttpMethod.PUT, body, responseType, uriVariables);
    }

    protected <E> E doPut(String url, Object body, Map<String, String> headers, Class<E> responseType) {
        return doDAPExecute(url, headers, HttpMethod.PUT, body, responseType, null);
    }

    protected <E> E doPut(String url, Object body, Class<E> responseType) {
        return doDAPExecute(url, HttpMethod.PUT, body, responseType, null);
    }

    protected <E> E doDelete(String url, Map<String, String> headers, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, headers, HttpMethod.DELETE, null, responseType, uriVariables);
    }

    protected <E> E doDelete(String url, Class<E> responseType, Map<String, Object> uriVariables) {
        return doDAPExecute(url, HttpMethod.DELETE, null, responseType, uriVariables);
    }

    protected <E> E doDelete(String url, Map<String, String> headers, Class<E> responseType) {
        return doDAPExecute(url, headers, HttpMethod.DELETE, null, responseType, null);
    }

    protected <E> E doDelete(String url, Class<E> responseType) {
        return doDAPExecute(url, HttpMethod.DELETE, null, responseType, null);
    }

    /**
     * Passing null headers still works because processHeader in the parent replaces an empty map
     * with a new one.
     */
    protected <E> E doDAPExecute(String url, HttpMethod httpMethod, Object request, Class<E> clazz, Map<String, Object> uriVariables) {
        return doDAPExecute(url, null, httpMethod, request, clazz, uriVariables);
    }

    //提取response body
    protected <E> E doDAPExecute(String url, Map<String, String> headers, HttpMethod httpMethod, Object request, Class<E> clazz, Map<String, Object> uriVariables) {
        // The anonymous ParameterizedTypeReference subclass keeps the generic DAPResponse<Object>
        // type at runtime, so RestTemplate can deserialize into the envelope rather than a raw
        // map.
        ResponseEntity<DAPResponse<Object>> response =
                this.doExecute(url, headers, httpMethod, request, new ParameterizedTypeReference<DAPResponse<Object>>() {
                }, uriVariables);

        DAPResponse<Object> body = response.getBody();
        // The null check must come first, because the status branch below reads error fields from
        // the body.
        if (Objects.isNull(body)) {
            // With no body there are no DAP error fields, so the code and message are fixed
            // literals built with this service's appId, domain and the relative url.
            ApiErrorModel apiErrorModel = ApiErrorModel.builder().appId(this.getAppId())
                    .domain(this.getDomainUrl()).uri(url)
                    .errorCode("NullPointer")
                    .errorMessage("ResponseEntity body(DAPResponse) NullPointerException ").build();
            throw new DWRuntimeException("NullPointer", apiErrorModel.toString());
        } else if (!HttpStatus.OK.equals(response.getStatusCode())) {
            ApiErrorModel apiErrorModel = ApiErrorModel.builder().appId(this.getAppId())
                    .domain(this.getDomainUrl()).uri(url)
                    .errorCode(body.getErrorCode())
                    .errorMessage(body.getErrorMessage()).description(body.getDebugInfo()).build();
            throw new DWRuntimeException(body.getErrorCode(), apiErrorModel.toString());
        }
        // Converting the generic payload to the caller's class is left to
        // DAPResponse.getResponseModel.
        return body.getResponseModel(clazz);
    }

}
