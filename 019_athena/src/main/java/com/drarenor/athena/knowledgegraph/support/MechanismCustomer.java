/*
 * Contract for code that works on a MechanismContext. Only the two notify methods declare
 * DWBusinessException, so filter and innerDoMechanismMaterialConfig cannot throw that checked
 * exception.
 */
package com.drarenor.athena.knowledgegraph.support;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.knowledgegraph.domain.mechanism.MechanismContext;

public interface MechanismCustomer {

    public boolean accept(MechanismContext context);

    public Object notifyChange(MechanismContext context) throws DWBusinessException;

    public Object notifyApproveSuccess(MechanismContext context) throws DWBusinessException;

    public Object filter(MechanismContext context);

    public void innerDoMechanismMaterialConfig(MechanismContext context);
}
