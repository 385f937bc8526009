/*
 * Carries one participant identity as four independent fields that are never checked; Lombok
 * generates accessors, a builder and both constructors, and because of @SuperBuilder any subclass
 * must also use @SuperBuilder to get a working builder.
 */
package com.drarenor.athena.knowledgegraph.sdk.meta.dto.response.thememap;

import com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response.TmActionDTO;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class TmUserIdentityDTO {

    /**
     * 参与者 角色/成员/用户 类型
     */
    private String performerType;

    /**
     * 参与者 角色/成员/用户 id
     */
    private String  performerValue;

    /**
     * 参与者关联标识字段id
     */
    private String relatedUserField;

    /**
     * 参加者的节点信息
     */
    private TmActionDTO performerAction;
}
