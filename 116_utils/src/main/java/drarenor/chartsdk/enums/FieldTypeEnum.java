package drarenor.chartsdk.enums;

public enum FieldTypeEnum {
    CHART_TYPE_ENUM_STRING("string"),
    CHART_TYPE_ENUM_NUMBER("number"),
    CHART_TYPE_ENUM_DATE("date"),
    CHART_TYPE_ENUM_DATETIME("datetime");

    private final String code;

    FieldTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static FieldTypeEnum getFieldTypeEnumByCode(String code) {
        for (FieldTypeEnum fieldTypeEnum : values()) {
            if (fieldTypeEnum.code.equals(code)) {
                return fieldTypeEnum;
            }
        }
        return null;
    }
}
