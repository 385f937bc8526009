/*
 * Validation outcomes with three-digit codes returned through GenericStateEnum.getCode: "000" is
 * SUCCESS, 1xx codes cover JSON syntax and format, 2xx codes cover API, tenant, token and info
 * lookups, and "999" is for unexpected errors.
 */
package com.drarenor.athena.itsys.enums;

public enum ValidateStateEnum implements GenericStateEnum {
    SUCCESS("000"),
    JSON_SYNTAX_EXCEPTION("100"),
    FORMAT_ERROR("101"),
    API_NAME_NOT_EXIT("201"),
    API_METADATA_NOT_FOUND("202"),
    API_VER_NOT_FOUND("203"),
    CUSTOM_API_NO_TENANT_ID("204"),
    TOKEN_NOT_RETRIEVED("205"),
    OMINFO_RETRIEVED_FAILED("206"),
    UNEXPECTED_ERROR("999");

    private final String code;

    private ValidateStateEnum(String pCode) {
        code = pCode;
    }

    @Override
    public String getCode() {
        return code;
    }
}
