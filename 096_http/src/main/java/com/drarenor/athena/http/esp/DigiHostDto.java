/*
 * Holds host values as plain strings; Lombok adds accessors, equality, an empty constructor and
 * one taking every field in declaration order.
 */
package com.drarenor.athena.http.esp;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DigiHostDto {

    private String prod;

    private String ver;

    private String lang;

    private String timestamp;

    private String ip;

    private String eoc_acct;

    private String acct;
}
