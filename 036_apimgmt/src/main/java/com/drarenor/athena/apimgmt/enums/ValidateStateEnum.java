package com.drarenor.athena.apimgmt.enums;

public enum ValidateStateEnum implements GenericStateEnum {
    /**
     * The codes are strings so their leading zeros stay, e.g. "000".
     */
    SUCCESS("000"),
    JSON_SYNTAX_EXCEPTION("100"),
    FORMAT_ERROR("101"),
    JSON_CANNOT_HAS_NULL_OR_EMPTY("102"),
    IMPORT_SPEC_FORMAT_ERROR("103"),
    IMPORT_SPEC_DUPLICATE_API("104"),
    IMPORT_API_NOT_FOUND_ERROR("201"),
    TEAM_ID_NOT_FOUND_ERROR("202"),
    TENANT_INFO_NOT_RETRIEVED("205"),
    SERVICE_UNABLE_CONN("206"),
    UNEXPECTED_ERROR("999");

    private final String code;

    ValidateStateEnum(String pCode) {
        code = pCode;
    }

    @Override
    public String getCode() {
        return code;
    }
}
