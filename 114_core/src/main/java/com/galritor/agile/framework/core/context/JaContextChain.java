/*
 * Base class for propagating context objects through an ordered list of links. On construction, it
 * finds the link type from the subclass's generic supertypes, loads link implementations via SPI,
 * sorts them by order, and pairs each link with the registered JaContext for its context type.
 * inherit then fills each paired context from a source, transmit (subclass-defined) produces the
 * outgoing form, and remove clears links, the chain and every registered context.
 */
package com.galritor.agile.framework.core.context;

import com.galritor.agile.framework.core.dapper.log.JaLog;
import com.galritor.agile.framework.core.meta.JaOrder;
import com.galritor.agile.framework.core.util.JaSpiUtil;
import com.galritor.agile.framework.core.util.reflect.bean.JaBeanUtil;
import com.galritor.agile.framework.core.util.reflect.clazz.JaClassUtil;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@SuppressWarnings("unchecked,rawtypes")
public abstract class JaContextChain<S, T, L extends JaContextLink> {

    private Class<L> linkClass;

    protected List<L> linkList;

    protected ConcurrentMap<JaContextLink, JaContext<?>> linkContextMap = new ConcurrentHashMap<>();

    /**
     * Both init steps run during super construction, before subclass fields are initialized, so
     * overrides of initLink cannot rely on subclass instance state. Failures are logged and
     * rethrown.
     */
    protected JaContextChain() {
        try {
            initLink();
            initLinkContext();
        } catch (Throwable e) {
            JaLog.error("{} init error", getClass(), e);
            throw e;
        }
    }

    /**
     * 继承上下文
     *
     * @param s
     */
    public void inherit(S s) {
        // Links run in ascending order; links whose context type is not registered have no entry
        // and are skipped.
        linkList.forEach(link -> {
            JaContext jaContext = linkContextMap.get(link);
            if (null != jaContext) {
                Object c = jaContext.get();
                if (null == c) {
                    // Lazily creates the context entity for the current holder, so link.inherit
                    // always receives a non-null target.
                    c = JaBeanUtil.newInstance(jaContext.entityClass);
                    jaContext.set(c);
                }
                link.inherit(s, c);
            }
        });
    }

    /**
     * 传递上下文
     */
    public abstract T transmit();


    protected void removeLink() {
        linkList.forEach(JaContextLink::remove);
    }

    /**
     * 清理传递链
     */
    protected void removeChain() {
    }

    /**
     * 清理上下文
     */
    public final void remove() {
        //清理传递链
        removeLink();
        removeChain();
        //自主清理
        JaContext.contextMap.values().forEach(JaContext::remove);
    }

    protected void initLink() {
        // Takes the first type argument that is a JaContextLink subclass, so a subclass declared
        // with a concrete link type, such as extends JaContextChain<Map, Map, MyLink>, yields
        // MyLink.
        List<Type> genericSuperclasses = JaClassUtil.getSuperTypes(getClass());
        // 取第一个含有JaContextLink类型参数的父类型
        outer:
        for (Type genericSuperclass : genericSuperclasses) {
            Type[] actualTypeArguments = JaClassUtil.getActualTypeArguments(genericSuperclass);
            for (Type actualTypeArgument : actualTypeArguments) {
                if (actualTypeArgument instanceof Class && JaContextLink.class.isAssignableFrom((Class<?>) actualTypeArgument)) {
                    linkClass = (Class<L>) actualTypeArgument;
                    break outer;
                }
            }
        }
        assert linkClass != null;
        linkList = JaSpiUtil.loadServices(linkClass);
        // Sorting ascending by JaOrder.order fixes the order used by inherit and removeLink.
        linkList.sort(Comparator.comparing(JaOrder::order));
    }

    private void initLinkContext() {
        for (L link : linkList) {
            //获取Link的ContextLink接口下的Context类
            Type contextLinkType = JaClassUtil.getGenericInterface(link.getClass(), linkClass);
            // The first type argument of the link's implemented link interface is taken as its
            // context class and used as the registry key.
            Class<?> contextType = (Class<?>) JaClassUtil.getActualTypeArguments(contextLinkType)[0];
            JaContext<?> jaContext = JaContext.contextMap.get(contextType);
            if (null != jaContext) {
                linkContextMap.put(link, jaContext);
            }
        }
    }

    public static void main(String[] args) {
        JaMapContextChain.getInstance().transmit();
    }
}
