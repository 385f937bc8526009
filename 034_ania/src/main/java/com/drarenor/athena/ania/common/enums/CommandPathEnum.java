/*
 * Maps each command-set operation (create, delete, list, use) to two request paths. The first is
 * the full gateway form, which is always the second, bare path prefixed with /gateway/api/NNA.
 */
package com.drarenor.athena.ania.common.enums;

public enum CommandPathEnum {

    CREATE("/gateway/api/NNA/restful/standard/nna/isv/v1/commands/sets/create",
            "/restful/standard/nna/isv/v1/commands/sets/create"),
    DELETE("/gateway/api/NNA/restful/standard/nna/isv/v1/commands/sets/delete",
            "/restful/standard/nna/isv/v1/commands/sets/delete"),
    LIST("/gateway/api/NNA/restful/standard/nna/isv/v1/commands/sets/list",
            "/restful/standard/nna/isv/v1/commands/sets/list"),
    USE("/gateway/api/NNA/restful/standard/nna/isv/v1/commands/sets/use",
            "/restful/standard/nna/isv/v1/commands/sets/use");

    /**
     * Path that includes the gateway prefix.
     */
    private final String skcPath;
    /**
     * Same path without the gateway prefix.
     */
    private final String  nnaPath;

    public String getSkcPath() {
        return skcPath;
    }

    public String getNnaPath() {
        return nnaPath;
    }

    CommandPathEnum(String skcPath, String nnaPath) {
        this.skcPath = skcPath;
        this.nnaPath = nnaPath;
    }

}
