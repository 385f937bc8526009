package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

import java.util.List;

/**
 * EocDeptDTO
 */
@Data
public class EocDeptDTO {

    @Data
    public static class Dept {
        private List<Object> emps;
        private String id;
        private String name;
    }
}
