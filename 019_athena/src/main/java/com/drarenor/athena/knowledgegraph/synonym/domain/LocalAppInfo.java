/*
 * Lombok holder with a single String objectId field.
 */
package com.drarenor.athena.knowledgegraph.synonym.domain;

import lombok.Data;

@Data
public class LocalAppInfo {

    private String objectId;
}
