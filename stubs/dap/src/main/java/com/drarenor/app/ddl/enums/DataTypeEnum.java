// A stand-in for the platform's DAP framework: the SQL column types of DW table definitions.
package com.drarenor.app.ddl.enums;

public enum DataTypeEnum {
    BIGINT("bigint"), INT("int"), DECIMAL("decimal"), BIT("bit"), VARCHAR("varchar"), TEXT("text"),
    DATETIME("datetime"), DATE("date"), TIME("time");

    private final String name;

    DataTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
