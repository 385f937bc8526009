/*
 * Single-field, non-generic envelope that holds response as a plain Object.
 */
package com.drarenor.athena.agiledataquery.po;

import lombok.Data;

@Data
public class DapResponse {

    private Object response;
}
