/*
 * Serializable Lombok request with no fields other than serialVersionUID.
 */
package com.drarenor.athena.semc.dto.news;

import lombok.Data;

import java.io.Serializable;

@Data
public class NewsStatisticsReqDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
