/*
 * Lombok data holder pairing a String code with a NewsAnnouncement entity.
 */
package com.drarenor.athena.semc.vo.news;

import com.drarenor.athena.semc.entity.news.NewsAnnouncement;
import lombok.Data;

import java.io.Serializable;

@Data
public class ValidateNewsVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private NewsAnnouncement newsAnnouncement;
}
