/*
 * Holds a document as a string with its database and collection names.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.Data;

@Data
public class MyDocument {
    private String document;
    private String dbName;
    private String colName;
}
