/*
 * code is a String here, unlike the Integer codes of the schema replies.
 */
package com.drarenor.athena.adt.domain.dto.tdd;

import lombok.Data;

@Data
public class TddThresholdRes {

    private String code;

    private String msg;

    private TddThresholdConfig data;
}
