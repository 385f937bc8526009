package com.drarenor.athena.smartdata.sdk.service;

import com.drarenor.athena.smartdata.sdk.model.AthenaBasicHttpRequestHead;

import java.util.Map;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;

/**
 * @apiNote HTTP接口
 */
public interface HttpService {

    <T> ResponseEntity<T> doGet(String url, Class<T> responseType);

    <T> ResponseEntity<T> doGet(String url, ParameterizedTypeReference<T> responseType);

    <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead httpRequestHead, Map<String, ?> httpRequestBody, Class<T> responseType);

    <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead httpRequestHead, Map<String, ?> httpRequestBody,
                                ParameterizedTypeReference<T> responseType);


    <T> ResponseEntity<T> doGet(String url, AthenaBasicHttpRequestHead httpRequestHead, ParameterizedTypeReference<T> responseType);

    <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead httpRequestHead, Map<String, ?> httpRequestBody, Class<T> responseType);
    <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead httpRequestHead, String httpRequestBody, Class<T> responseType);

    <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead httpRequestHead, String httpRequestBody, ParameterizedTypeReference<T> responseType);

    <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead httpRequestHead, Map<String, ?> httpRequestBody,
                                 ParameterizedTypeReference<T> responseType);

    <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead httpRequestHead, ParameterizedTypeReference<T> responseType);

    <T> ResponseEntity<T> doPost(String url, AthenaBasicHttpRequestHead httpRequestHead, Class<T> responseType);

    <T> ResponseEntity<T> doPost(String url, ParameterizedTypeReference<T> responseType);
}
