/*
 * Declares saving and listing of MobileStartSet records: saveStartSet returns a MobileStartSet,
 * and the list query is filtered by an Integer isTrial flag.
 */
package com.drarenor.athena.semc.service.mobile;

import com.baomidou.mybatisplus.extension.service.IService;
import com.drarenor.athena.semc.entity.mobile.MobileStartSet;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface MobileStartSetService extends IService<MobileStartSet> {

    MobileStartSet saveStartSet(MobileStartSet mobileStartSet);

    List<MobileStartSet> selectStartSetList(Integer isTrial);
}
