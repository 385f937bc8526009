/*
 * Empty outer holder for two Lombok nested types: a department with id, name and its employee
 * list, and an employee with id, name and a Boolean status.
 */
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
        private List<Emp> emps;
        private String id;
        private String name;
    }

    @Data
    public static class Emp {
        private String id;
        private String name;
        private Boolean status;
    }
}
