/*
 * Empty outer class with two Lombok nested holders: a user id with its department list, and a
 * department with id, name, director id and main-department flag.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

import java.util.List;

/**
 * EocUserDeptDTO
 */
@Data
public class EocUserDeptDTO {

    @Data
    public static class EocUserDept {
        private String userId;
        private List<EocDept> depts;
    }

    @Data
    public static class EocDept {
        private String id;
        private String name;
        private String directorId;
        private Boolean mainDept;
    }
}
