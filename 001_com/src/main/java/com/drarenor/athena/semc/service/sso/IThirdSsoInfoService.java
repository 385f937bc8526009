/*
 * Third-party SSO service implemented by ThirdSsoInfoServiceImpl. It lists effective records as
 * DTOs, registers or updates apps in IAM, and checks for duplicates, reads, saves and changes the
 * status of ThirdSsoInfo records.
 */
package com.drarenor.athena.semc.service.sso;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.dto.erpsso.RegisterDTO;
import com.drarenor.athena.semc.dto.erpsso.ThirdSsoInfoDto;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;

import java.util.List;

public interface IThirdSsoInfoService extends IService<ThirdSsoInfo> {

    List<ThirdSsoInfoDto> erpSsoInfoWithParams();

    RegisterDTO registerApp(RegisterDTO registerDTO);

    List<ThirdSsoInfo> existThirdSso(Long id, String appCode, String appName, String appToken);

    ThirdSsoInfo queryThirdSsoInfo(Long id);

    Long saveOrUpdateThirdSso(ThirdSsoInfo thirdSsoInfo);

    int updateThirdSsoStatus(Long id, Integer status);
}
