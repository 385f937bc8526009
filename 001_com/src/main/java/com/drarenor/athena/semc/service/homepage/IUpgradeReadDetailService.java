/*
 * Gives UpgradeReadDetail only the generic MyBatis-Plus IService CRUD operations and nothing more.
 */
package com.drarenor.athena.semc.service.homepage;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.homepage.UpgradeReadDetail;

public interface IUpgradeReadDetailService extends IService<UpgradeReadDetail> {

}
