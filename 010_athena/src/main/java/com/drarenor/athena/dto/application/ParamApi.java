/*
 * Plain data holder with Lombok accessors: a source string, query and update API strings, and a
 * list of field descriptions.
 */
package com.drarenor.athena.dto.application;

import java.util.List;

import lombok.Data;

/**
 * 參數
 * */
@Data
public class ParamApi {

    private String from;


    private String queryApi;

    private String updateApi;


    private List<FieldDescriptionDto> paramDescription;

}
