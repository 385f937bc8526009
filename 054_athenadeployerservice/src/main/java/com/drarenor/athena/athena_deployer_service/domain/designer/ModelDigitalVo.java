/*
 * Lombok-generated holder for a model code and request type.
 */
package com.drarenor.athena.athena_deployer_service.domain.designer;

import lombok.Data;

@Data
public class ModelDigitalVo {
    private String model_code;
    private String request_type;
}
