/*
 * Payload of topic, timeout, model and method plus a nested RhDataData; chained setters let it be
 * built in one expression.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class RhData {

    private String topic;

    private int timeout;

    private String model;

    private String method;

    private RhDataData data;
}
