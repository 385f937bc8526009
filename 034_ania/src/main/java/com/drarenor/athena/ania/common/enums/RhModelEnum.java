package com.drarenor.athena.ania.common.enums;

/**
 * Models of the RH inference service.
 */
public enum RhModelEnum {

    /**
     * getModel gives "inference_v1", the lowercase form of the constant name.
     */
    INFERENCE_V1("inference_v1");

    private final String model;

    RhModelEnum(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }
}
