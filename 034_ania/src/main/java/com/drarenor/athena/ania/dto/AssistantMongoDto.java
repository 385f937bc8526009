/*
 * Holds the filter conditions for looking up assistants. The construct* methods each set one field
 * and return this, so calls can be chained. The static constructAssistantList method builds a
 * complete filter. It fixes status to 1, sets the tenant version and sets the assistant type list
 * to [1]. It then adds the client type and assistant code only when they are given.
 */
package com.drarenor.athena.ania.dto;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class AssistantMongoDto {
    private String version;
    private List<Integer> assistantTypes;
    private List<String> clientTypes;
    private String tenantId;
    private Integer status;
    /** 是否自建，or操作 */
    private Boolean orSourceCustom;
    /** 小助手编码 */
    private String assistantCode;

    /**
     * Replaces clientTypes with a one-element list. Null or empty input gives ["APP"]. A
     * whitespace-only string such as " " is kept as is, because only emptiness is checked.
     */
    public AssistantMongoDto constructClientTypes(String clientType){
        if(StrUtil.isNotEmpty(clientType)) {
            this.clientTypes = ListUtil.toList(clientType);
        }else {
            this.clientTypes = ListUtil.toList("APP");
        }
        return this;
    }

    /**
     * Overwrites rather than appends, so assistantTypes ends up as the single-element list [1]
     * whatever it held before.
     */
    public AssistantMongoDto constructAssistantTypesToB(){
        this.assistantTypes = ListUtil.toList(1);
        return this;
    }

    public AssistantMongoDto constructTenantId(String tenantId){
        this.tenantId = tenantId;
        return this;
    }

    /**
     * Can only set the flag to true; clearing it needs the Lombok setter setOrSourceCustom(false).
     */
    public AssistantMongoDto constructOrSourceCustom(){
        this.orSourceCustom = true;
        return this;
    }

    /**
     * 构建按客户端类型查询小助手名单的条件
     *
     * @param tenantVersion 版本
     * @param clientType    客户端类型，为空时不限制
     * @param assistantCode 小助手编码，为空时不限制
     */
    public static AssistantMongoDto constructAssistantList(String tenantVersion,
                                                           String clientType,
                                                           String assistantCode) {
        AssistantMongoDto assistantMongoDto = new AssistantMongoDto();
        // 小助手有效状态
        assistantMongoDto.setStatus(1);
        // 租户版本
        assistantMongoDto.setVersion(tenantVersion);
        // B端
        assistantMongoDto.constructAssistantTypesToB();
        // 端类型
        if (StrUtil.isNotBlank(clientType)) {
            // Because of the isNotBlank guard, a null or blank clientType leaves clientTypes null
            // here instead of getting the "APP" default from constructClientTypes.
            assistantMongoDto.constructClientTypes(clientType);
        }
        // 小助手编码
        if (StrUtil.isNotEmpty(assistantCode)) {
            // A null or empty code leaves assistantCode null, which gives the unrestricted case
            // described in the Javadoc.
            assistantMongoDto.setAssistantCode(assistantCode);
        }
        return assistantMongoDto;
    }
}
