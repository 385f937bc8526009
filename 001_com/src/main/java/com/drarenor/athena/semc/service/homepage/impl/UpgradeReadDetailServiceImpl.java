/*
 * A Spring service that exposes the generic MyBatis-Plus CRUD operations for UpgradeReadDetail
 * rows through UpgradeReadDetailMapper. It adds no methods or logic beyond what ServiceImpl
 * provides.
 */
package com.drarenor.athena.semc.service.homepage.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.drarenor.athena.semc.entity.homepage.UpgradeReadDetail;
import com.drarenor.athena.semc.mapper.homepage.UpgradeReadDetailMapper;
import com.drarenor.athena.semc.service.homepage.IUpgradeReadDetailService;

import org.springframework.stereotype.Service;

@Service
public class UpgradeReadDetailServiceImpl extends ServiceImpl<UpgradeReadDetailMapper, UpgradeReadDetail> implements IUpgradeReadDetailService {

}
