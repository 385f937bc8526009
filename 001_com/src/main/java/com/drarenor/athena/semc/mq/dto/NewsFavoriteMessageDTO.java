/*
 * Serializable queue payload that carries only the id of a news item.
 */
package com.drarenor.athena.semc.mq.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class NewsFavoriteMessageDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long newsId;
}
