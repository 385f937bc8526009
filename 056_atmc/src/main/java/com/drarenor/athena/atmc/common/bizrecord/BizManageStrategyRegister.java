/*
 * Looks up a business record strategy by its strategy name.
 */
package com.drarenor.athena.atmc.common.bizrecord;

public interface BizManageStrategyRegister {

    BizManageStrategy getBizManageStrategy(String manageStrategy);

}
