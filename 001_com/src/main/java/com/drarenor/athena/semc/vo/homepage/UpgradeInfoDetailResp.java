/*
 * Serializable Lombok data class with no fields of its own.
 */
package com.drarenor.athena.semc.vo.homepage;

import lombok.Data;

import java.io.Serializable;

@Data
public class UpgradeInfoDetailResp implements Serializable {

    private static final long serialVersionUID = 1L;
}
