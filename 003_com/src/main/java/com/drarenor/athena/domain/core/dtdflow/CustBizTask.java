/*
 * Task code paired with an untyped customSkip value.
 */
package com.drarenor.athena.domain.core.dtdflow;

import lombok.Data;

@Data
public class CustBizTask {

    private String code;

    private Object customSkip;
}
