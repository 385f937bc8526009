/*
 * Generic envelope whose std_data nests a caller-typed parameter beside an execution block of
 * string code fields.
 */
package com.drarenor.athena.http.esp;

import lombok.Data;

@Data
public class EspParamDto<T> {

    private StdData<T> std_data;

    @Data
    public static class StdData<T> {

        /**
         * The type argument T decides what this parameter holds.
         */
        private T parameter;

        private Execution execution;
    }

    @Data
    public static class Execution {

        private String sql_code;

        private String code;

        private String description;
    }
}
