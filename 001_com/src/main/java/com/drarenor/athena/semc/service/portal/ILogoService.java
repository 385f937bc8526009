/*
 * Extends MyBatis-Plus IService for Logo. It adds logo picture upload, logo lookup by an Integer
 * type, saving and reading LogoReq settings, and PlatformConfig lookup by an environment string.
 * It also finds the login logo from two enterprise strings.
 */
package com.drarenor.athena.semc.service.portal;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.portal.AddLogoReq;
import com.drarenor.athena.semc.dto.portal.LogoReq;
import com.drarenor.athena.semc.entity.common.PlatformConfig;
import com.drarenor.athena.semc.entity.portal.Logo;

/**
 * <p>
 * 登录后的LOGO照片 服务类
 * </p>
 *
 */
public interface ILogoService extends IService<Logo> {

    int addLogoPic(AddLogoReq logoReq);

    String queryLogoByCondition(Integer type);

    int saveSett(LogoReq logoReq);

    LogoReq getSett();

    LogoReq querySettInfo();

    PlatformConfig getPlatformConfig(String env);

    LogoReq queryLoginLogo(String exEntCode,String exEntName);

}
