/*
 * Carries a flat record of thirteen String and two Integer fields, with Lombok's @Data generating
 * getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.http.distribution;

import lombok.Data;

@Data
public class FxRegisterJobInfoResDto {

    private String aah001;

    private String aah001_n1;

    private String aah002;

    private String aah003;

    private String aah004;

    private String aah005;

    private String aah006;

    private String aah007;

    /**
     * Boxed Integer, so it stays null when no value is set.
     */
    private Integer aahent;

    private Integer aahlock;

    private String aahmper;

    private String aahmper_n1;

    private String aahnote;

    private String aahstus;

    private String aahtype;
}
