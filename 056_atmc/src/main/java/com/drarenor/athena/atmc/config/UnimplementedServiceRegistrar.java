/*
 * Registers a fallback bean for each interface in SERVICES that has no bean definition under the
 * listed name when Spring runs this registry post-processor, which happens before any beans are
 * created. Each fallback bean is a JDK dynamic proxy of its interface. On a call, the proxy
 * answers Object methods itself. For any other method, if PARTS maps the interface to a bean name,
 * it looks that bean up and calls its public method with the same name and parameter types. In
 * every other case the call throws. The two static maps are filled once in the static initializer
 * and are only read after that.
 */
package com.drarenor.athena.atmc.config;

import com.drarenor.athena.atmc.application.service.query.backlog.BacklogQueryCountingQryService;
import com.drarenor.athena.atmc.application.service.query.commontype.CardPresentConfigQryService;
import com.drarenor.athena.atmc.auth.service.TeamPersonInterceptService;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryAssistService;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryNameService;
import com.drarenor.athena.atmc.backlog.impl.BacklogRemindService;
import com.drarenor.athena.atmc.backlog.impl.BpmTodoBacklogQueryService;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.calendar.service.CalendarMessageService;
import com.drarenor.athena.atmc.clientstate.UserRefreshStateService;
import com.drarenor.athena.atmc.common.bk.parser.instance.IBkInstanceParser;
import com.drarenor.athena.atmc.common.bk.parser.metadata.IBkMetadataParser;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeySercvice;
import com.drarenor.athena.atmc.common.bk.service.BusinessKeyService;
import com.drarenor.athena.atmc.common.cache.CacheService;
import com.drarenor.athena.atmc.common.mongodb.MongoDbQueryService;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.backlog.BpmBacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.backlog.CommonBacklogAbstractService;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.common.service.project.BpmCommonProjectHandleService;
import com.drarenor.athena.atmc.common.service.project.CommonProjectHandleService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.service.workflow.WorkflowTransformService;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.restful.abt.AbtService;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.audc.AudcService;
import com.drarenor.athena.atmc.http.restful.bpm.BpmService;
import com.drarenor.athena.atmc.http.restful.bpm.TaskEngineService;
import com.drarenor.athena.atmc.http.restful.cac.CacService;
import com.drarenor.athena.atmc.http.restful.cam.CamService;
import com.drarenor.athena.atmc.http.restful.dap.DapService;
import com.drarenor.athena.atmc.http.restful.emc.EmcService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.iam.TenantService;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.semc.TddService;
import com.drarenor.athena.atmc.http.restful.smartdata.SmartDataService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.xiaohui.SendMessageXhService;
import com.drarenor.athena.atmc.project.service.BpmProjectUpdateService;
import com.drarenor.athena.atmc.project.service.ProjectUpdateService;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.mq.SendMqMessageService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.service.TargetHandleService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Registers a bean for each service interface that no part implements: a call throws, unless the interface is in PARTS
 * and the named bean has a public method of the same signature (the methods the parts do have), which is then called.
 */
@Component
public class UnimplementedServiceRegistrar implements BeanDefinitionRegistryPostProcessor {

    /**
     * Maps each bean name to the interface its proxy implements. The LinkedHashMap keeps insertion
     * order, so definitions are registered in the listed order. A name that is already defined is
     * skipped, so an existing bean under that name is left in place.
     */
    private static final Map<String, Class<?>> SERVICES = new LinkedHashMap<>();

    /**
     * Maps an interface to the name of the bean its proxy forwards to. Lookup is by name, not
     * type, and an entry only takes effect if the interface also got a proxy through SERVICES.
     */
    private static final Map<Class<?>, String> PARTS = new HashMap<>();

    static {
        SERVICES.put("abtService", AbtService.class);
        SERVICES.put("aglieService", AglieService.class);
        SERVICES.put("atdmService", AtdmService.class);
        SERVICES.put("audcService", AudcService.class);
        SERVICES.put("auxiliaryAssistServiceImpl", AuxiliaryAssistService.class);
        SERVICES.put("auxiliaryNameServiceImpl", AuxiliaryNameService.class);
        SERVICES.put("backlogActionCreateServiceImpl", BacklogActionCreateService.class);
        SERVICES.put("backlogQueryCountingQryService", BacklogQueryCountingQryService.class);
        SERVICES.put("backlogRemindServiceImpl", BacklogRemindService.class);
        SERVICES.put("bpmActivityService", BpmActivityService.class);
        SERVICES.put("bpmBacklogActionCreateServiceImpl", BpmBacklogActionCreateService.class);
        SERVICES.put("bpmCommonProjectHandleServiceImpl", BpmCommonProjectHandleService.class);
        SERVICES.put("bpmProjectUpdateServiceImpl", BpmProjectUpdateService.class);
        SERVICES.put("bpmServiceImpl", BpmService.class);
        SERVICES.put("bpmTodoBacklogQueryService", BpmTodoBacklogQueryService.class);
        SERVICES.put("businessKeySercviceImpl", BusinessKeySercvice.class);
        SERVICES.put("businessKeyServiceImpl", BusinessKeyService.class);
        SERVICES.put("cacService", CacService.class);
        SERVICES.put("cacheService", CacheService.class);
        SERVICES.put("calendarMessageService", CalendarMessageService.class);
        SERVICES.put("camServiceImpl", CamService.class);
        SERVICES.put("cardPresentConfigQryServiceImpl", CardPresentConfigQryService.class);
        SERVICES.put("commonBacklogAbstractServiceImpl", CommonBacklogAbstractService.class);
        SERVICES.put("commonProjectHandleServiceImpl", CommonProjectHandleService.class);
        SERVICES.put("commonPtmTransformService", CommonPtmTransformService.class);
        SERVICES.put("dapServiceImpl", DapService.class);
        SERVICES.put("emcService", EmcService.class);
        SERVICES.put("eocService", EocService.class);
        SERVICES.put("eventSendServiceImpl", EventSendService.class);
        SERVICES.put("imService", ImService.class);
        SERVICES.put("mongoDbQueryServiceImpl", MongoDbQueryService.class);
        SERVICES.put("projectUpdateServiceImpl", ProjectUpdateService.class);
        SERVICES.put("ptmService", PtmService.class);
        SERVICES.put("ptmTransformService", PtmTransformService.class);
        SERVICES.put("sendMessageService", SendMessageService.class);
        SERVICES.put("sendMessageXhServiceImpl", SendMessageXhService.class);
        SERVICES.put("sendMqMessageServiceImpl", SendMqMessageService.class);
        SERVICES.put("smartDataServiceImpl", SmartDataService.class);
        SERVICES.put("targetHandleServiceImpl", TargetHandleService.class);
        SERVICES.put("taskBkInstanceParser", IBkInstanceParser.class);
        SERVICES.put("taskBkMetadataParser", IBkMetadataParser.class);
        SERVICES.put("taskEngineServiceImpl", TaskEngineService.class);
        SERVICES.put("tddService", TddService.class);
        SERVICES.put("teamPersonInterceptServiceImpl", TeamPersonInterceptService.class);
        SERVICES.put("tenantServiceImpl", TenantService.class);
        SERVICES.put("themeMapService", ThemeMapService.class);
        SERVICES.put("todoBacklogQueryService", TodoBacklogQueryService.class);
        SERVICES.put("userRefreshStateServiceImpl", UserRefreshStateService.class);
        SERVICES.put("userService", UserService.class);
        SERVICES.put("workflowTransformServiceImpl", WorkflowTransformService.class);

        // The names here differ from the SERVICES names for the same interfaces (for example
        // "abtService" vs "abtServiceImpl"), so registering a proxy never covers the part bean's
        // own name.
        PARTS.put(AbtService.class, "abtServiceImpl");
        PARTS.put(AglieService.class, "aglieServiceImpl");
        PARTS.put(AtdmService.class, "atdmServiceImpl");
        PARTS.put(AudcService.class, "audcServiceImpl");
        PARTS.put(BacklogActionCreateService.class, "backlogActivityDataService");
        PARTS.put(BacklogQueryCountingQryService.class, "backlogQueryCountingQryServiceImpl");
        PARTS.put(BpmTodoBacklogQueryService.class, "bpmTodoBacklogQueryServiceImpl");
        PARTS.put(BpmActivityService.class, "bpmActivityServiceImpl");
        PARTS.put(BpmBacklogActionCreateService.class, "bpmBacklogActivityDataService");
        PARTS.put(BusinessKeyService.class, "businessKeyTestService");
        PARTS.put(CacheService.class, "cacheServiceImpl");
        PARTS.put(CacService.class, "cacServiceImpl");
        PARTS.put(CalendarMessageService.class, "calendarMessageServiceImpl");
        PARTS.put(CommonBacklogAbstractService.class, "backlogAbstractService");
        PARTS.put(CommonPtmTransformService.class, "commonPtmTransformServiceImpl");
        PARTS.put(EmcService.class, "emcServiceImpl");
        PARTS.put(EocService.class, "eocServiceImpl");
        PARTS.put(ImService.class, "imServiceImpl");
        PARTS.put(PtmService.class, "ptmServiceImpl");
        PARTS.put(PtmTransformService.class, "ptmTransformServiceImpl");
        PARTS.put(SendMessageService.class, "sendMessageServiceImpl");
        PARTS.put(TaskEngineService.class, "taskEngineStandIn");
        PARTS.put(TddService.class, "tddServiceImpl");
        PARTS.put(ThemeMapService.class, "themeMapServiceImpl");
        PARTS.put(TodoBacklogQueryService.class, "todoBacklogQueryServiceImpl");
        PARTS.put(UserService.class, "userServiceImpl");
    }

    /**
     * The registrar is itself a component, so scanned definitions are already in the registry when
     * this runs. containsBeanDefinition checks only this registry and ignores any parent factory.
     */
    @Override
    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
        SERVICES.forEach((name, type) -> {
            if (!registry.containsBeanDefinition(name)) {
                // The cast assumes the registry is also a BeanFactory, as the usual
                // DefaultListableBeanFactory is; if it is not, startup fails with a
                // ClassCastException. The factory is captured so the proxy can look up parts
                // later, at call time.
                registry.registerBeanDefinition(name, definition(type, (BeanFactory) registry));
            }
        });
    }

    /**
     * This is the plain bean-factory hook the interface requires; every change happens in the
     * registry hook above, so nothing is done here.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    }

    /**
     * Builds a definition whose instance supplier creates the proxy with the interface's own class
     * loader. type.cast checks the proxy against T. Under the default singleton scope the supplier
     * runs once, when the bean is first created.
     */
    private static <T> RootBeanDefinition definition(Class<T> type, BeanFactory beanFactory) {
        return new RootBeanDefinition(type, () -> type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // equals, hashCode and toString are also routed to the handler, so they are
                    // answered here rather than forwarded or rejected. equals is identity, and
                    // hashCode uses the identity hash so it stays consistent with equals. toString
                    // gives, for example, "…AbtService@1b6d3586" for an identity hash of
                    // 0x1b6d3586.
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return type.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
                        }
                    }
                    // The part bean is fetched on every call, not when the proxy is built, so it
                    // only has to exist once a call arrives. If no bean has that name, getBean
                    // throws and that exception reaches the caller.
                    if (PARTS.containsKey(type)) {
                        Object part = beanFactory.getBean(PARTS.get(type));
                        // getMethodIfAvailable finds only public methods, including inherited
                        // ones, and needs exactly matching parameter types. For example, an
                        // interface method foo(String) matches a part's foo(String) but not its
                        // foo(Object); a miss yields null and falls through to the throw.
                        Method own = ClassUtils.getMethodIfAvailable(part.getClass(), method.getName(), method.getParameterTypes());
                        if (own != null) {
                            try {
                                return own.invoke(part, args);
                            } catch (InvocationTargetException e) {
                                // Unwrapping hands the caller the part's own exception instead of
                                // the reflection wrapper. A checked exception that the interface
                                // method does not declare still comes out wrapped, as
                                // UndeclaredThrowableException, because of how Proxy works.
                                throw e.getTargetException();
                            }
                        }
                    }
                    // This is reached when the interface has no PARTS entry or the part has no
                    // matching method, giving a message such as "AbtService.foo has no
                    // implementation in the parts".
                    throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName() + " has no implementation in the parts");
                })));
    }

}
