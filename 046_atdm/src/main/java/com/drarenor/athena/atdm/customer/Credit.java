package com.drarenor.athena.atdm.customer;

import com.alibaba.cola.domain.Entity;

import lombok.Data;

/**
 * <p>
 * 客户授信 实体
 */
@Data
@Entity
public class Credit {
}
