package com.drarenor.athena.semc.vo.mobile;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *
 * @Description: 追加反哺-数据源绑定参数
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class FullBackResp {

    //手机 crm 网址
    String mobileCloudWebsite;

    //应用id
    String appId;

    //沃丰授权注册链接
    String registerUrl;

    //是否需要授权码
    Boolean isNeedCode;

    //无授权码可用次数 Boolean.FALSE：无次数  Boolean.TRUE：有次数 默认是Boolean.FALSE
    Boolean isHavePerm=Boolean.FALSE;
}
