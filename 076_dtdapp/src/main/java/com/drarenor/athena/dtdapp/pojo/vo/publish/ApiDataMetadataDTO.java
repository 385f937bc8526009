/*
 * Holds an API's data contract as one request description and two response descriptions, one for
 * success and one for failure.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

public class ApiDataMetadataDTO {
    private ApiRequestDTO request;
    /**
     * Success and failure share the ApiResponseDTO shape; only the field that holds each one tells
     * them apart.
     */
    private ApiResponseDTO response_success;
    private ApiResponseDTO response_failed;

    public ApiResponseDTO getResponse_failed() {
        return response_failed;
    }

    public void setResponse_failed(ApiResponseDTO response_failed) {
        this.response_failed = response_failed;
    }

    public ApiResponseDTO getResponse_success() {
        return response_success;
    }

    public void setResponse_success(ApiResponseDTO response_success) {
        this.response_success = response_success;
    }

    public ApiRequestDTO getRequest() {
        return request;
    }

    public void setRequest(ApiRequestDTO request) {
        this.request = request;
    }
}
