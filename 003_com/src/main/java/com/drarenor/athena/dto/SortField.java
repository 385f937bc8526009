package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class SortField {

    private String field;

    private String direction;
}
