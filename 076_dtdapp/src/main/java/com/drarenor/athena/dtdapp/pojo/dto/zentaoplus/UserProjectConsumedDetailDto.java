/*
 * Read-only project timing and estimate for one user; dates are kept as unparsed strings and
 * exposed through getters only.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;

@Getter
public class UserProjectConsumedDetailDto {
    private int userId;
    private int projectId;
    private String projectName;
    private String begin;
    private String end;
    private String started;
    private String ended;
    private double estimate;
}
