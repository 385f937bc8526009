/*
 * Carries a news-type authorization result: an integer flag read as an all-types marker, plus the
 * list of permitted news type ids.
 */
package com.drarenor.athena.semc.vo.news;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class NewsTypeAuthVO implements Serializable {
    private static final long serialVersionUID = 9129057742988652146L;
    private Integer allNewsTypeFlag;

    /**
     * Lombok derives the accessor names from this capitalised field name.
     */
    private List<Long> AuthorizedNewsTypeIdList;
}
