// A stand-in for the platform's DAP framework: the result of an EAI service (execution code, sql code, description, parameter).
package com.drarenor.app.service;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DWEAIResult {

    private String code;
    private String sqlCode;
    private String description;
    private Map<String, Object> parameter;
}
