/*
 * Carries an app identifier, an app code, a list of account ids and a user id to verify, with
 * Lombok-generated accessors, equals, hashCode, toString and both constructors.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class AppUserDTO implements Serializable {
    /**
     * Fixed so serialized instances stay readable after field changes.
     */
    private static final long serialVersionUID = 3049477167272083168L;
    /**
     * appId
     */
    private String appId;
    /**
     * 应用标识
     */
    private String appCode;
    /**
     * 用户名称列表
     */
    private List<String> accountIdList;
    /**
     * 校验用户id
     */
    private String verifyUserId;
}
