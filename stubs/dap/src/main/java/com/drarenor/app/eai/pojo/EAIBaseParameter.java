// A stand-in for the platform's DAP framework: the body of an EAI request: {"std_data": {"parameter": ...}}.
package com.drarenor.app.eai.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class EAIBaseParameter<T> {

    @JsonProperty("std_data")
    private StdData<T> stdData;

    @Data
    public static class StdData<T> {

        private T parameter;
    }
}
