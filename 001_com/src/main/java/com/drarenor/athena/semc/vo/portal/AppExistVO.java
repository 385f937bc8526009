/*
 * Serializable Lombok data type holding only serialVersionUID, with an equally empty nested
 * serializable AppDTO.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class AppExistVO implements Serializable {

    private static final long serialVersionUID = 1L;

    @Data
    public static class AppDTO implements Serializable {

    }
}
