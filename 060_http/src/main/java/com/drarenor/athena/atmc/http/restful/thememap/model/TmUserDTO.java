package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

import java.util.List;

@Data
public class TmUserDTO {
    // 确保返回的结果是父级里唯一的action
    List<TmUserIdentityDTO> identities;
    // 类型有:  first 执行list中第一条action;    owner 手动指定某一条responsibleUserId执行;
    private String choosePolicy;
}
