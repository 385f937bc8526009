package com.drarenor.athena.datamap.mechanism.component;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.datamap.mechanism.MechanismHelpService;
import com.drarenor.athena.datamap.mechanism.support.BindingContext;
import com.drarenor.athena.datamap.service.inner.PluginService;
import com.drarenor.athena.domain.component.ComponentTypeEnum;
import com.drarenor.athena.kmservice.utils.ServiceUtils;
import com.drarenor.athena.mechanism.bo.AssignAbilityBo;
import com.drarenor.athena.mechanism.bo.LimitAbilityBo;
import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.dto.MechanismComponentDTO;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A component handler for one mechanism ability: the component's ability is read as its BO and
 * applied or unapplied within a binding context of the tenant and plugin.
 */
public abstract class AbstractAbilityComponentHandler implements ComponentHandler {

    @Autowired
    protected MechanismHelpService mechanismHelpService;

    @Autowired
    protected PluginService pluginService;

    public abstract void apply(MechanismAbility ability, BindingContext context) throws Exception;

    public abstract void unapply(MechanismAbility ability, BindingContext context) throws DWException;

    @Override
    public Object handlerApply(MechanismComponentDTO componentDTO) throws Exception {
        apply(ability(componentDTO), bindingContext(componentDTO));
        return componentDTO;
    }

    @Override
    public Object handlerUnApply(MechanismComponentDTO componentDTO) throws Exception {
        unapply(ability(componentDTO), bindingContext(componentDTO));
        return componentDTO;
    }

    protected MechanismAbility ability(MechanismComponentDTO componentDTO) {
        Class<? extends MechanismAbility> clazz = MechanismAbility.class;
        if (ComponentTypeEnum.MechanismLimit.name().equalsIgnoreCase(componentDTO.getType())) {
            clazz = LimitAbilityBo.class;
        } else if (ComponentTypeEnum.MechanismAssign.name().equalsIgnoreCase(componentDTO.getType())) {
            clazz = AssignAbilityBo.class;
        }
        return mechanismHelpService.convert(componentDTO.getAbility(), clazz);
    }

    protected BindingContext bindingContext(MechanismComponentDTO componentDTO) {
        BindingContext context = new BindingContext();
        context.setTenantId(ServiceUtils.getTenantId());
        context.setPluginId(componentDTO.getPluginId());
        context.setMechanismCode(componentDTO.getMechanismCode());
        context.setMechanismVersion(componentDTO.getMechanismVersion());
        context.setParam(componentDTO.getParam());
        context.setMechanismVariables(componentDTO.getMechanismVariables());
        return context;
    }
}
