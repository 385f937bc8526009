/*
 * Holds one authorization entry, its id, business id, type and name, and is declared as a mapping
 * source for NewsAnnouncementAut, whose four fields are copied by name.
 */
package com.drarenor.athena.semc.vo.auth;

import com.drarenor.athena.semc.entity.news.NewsAnnouncementAut;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
@AutoMapper(target = NewsAnnouncementAut.class)
@Builder
public class AuthVO implements Serializable {

    private static final long serialVersionUID = 1535138712123139940L;

    private Long authId;

    private String authBizId;

    private Integer authType;

    private String authName;
}
