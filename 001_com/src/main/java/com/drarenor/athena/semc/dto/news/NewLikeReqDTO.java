/*
 * Serializable Lombok request carrying a single Long id, null when unset.
 */
package com.drarenor.athena.semc.dto.news;

import lombok.Data;

import java.io.Serializable;

@Data
public class NewLikeReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
}
