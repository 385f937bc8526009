/*
 * Lombok data carrier for one project row, in which begin, end, realBegan and realEnd are all held
 * as plain strings rather than dates.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zt;

import lombok.Data;

@Data
public class ZtProjectDTO {
    private Integer id;
    private Integer project;
    private String type;
    private Integer parent;
    private String path;
    private Integer grade;
    private String name;
    private String status;
    private String begin;
    private String end;
    private String realBegan;
    private String realEnd;
}
