package com.drarenor.athena.cdme.pojo.dto;

import lombok.Data;

/**
 * 侦测规则的扩展配置 (ThemeMap 规则的 extension 节点) 与其处理的规则事件
 */
@Data
public class RuleExtensionDto {

    public enum Event {
        CREATE, UPDATE, DELETE
    }
}
