/*
 * Serializable response bundling three lists (app links, users to verify and third-party
 * messages), buildable fluently or through either constructor.
 */
package com.drarenor.athena.semc.dto.message;

import com.drarenor.athena.semc.entity.applink.AppLinkDTO;
import com.drarenor.athena.semc.entity.message.ThirdMessageInfo;
import com.drarenor.athena.semc.proxy.iam.service.model.AppUserDTO;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ThirdMessageListResp implements Serializable {

    private static final long serialVersionUID = -7876763923064354223L;

   private List<AppLinkDTO> appLinkDTOList;

   private List<AppUserDTO> verifyUserList;

   private List<ThirdMessageInfo> messageInfoList;
}
