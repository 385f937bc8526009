package com.drarenor.athena.semc.dto.news;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * @desc 第三方公告聚合DTO
 **/
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ThirdNewsReq {
    /**
     * app_code
     */
    @NotEmpty
    private String appCode;

    /**
     * 应用ID
     */
    @NotEmpty
    private String appId;

    /**
     * 三方消息集合
     */
    @Valid
    @Size(min = 1, max = 500, message = "单次最少传递1条公告,最多只能传递500条公告")
    private List<ThirdNewsAnnouncementReq> thirdNewsAnnouncementReqs;
}
