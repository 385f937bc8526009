/*
 * Resolves the service's environment name, version and application name from several sources and
 * caches each answer in a single shared Entity. Each getter checks the Entity's cached field
 * first, then walks its own chain of the Entity's runtime fields, JVM properties
 * (JaSystemProperty) and Spring properties (JaSpringProperty), and writes whatever it ended with
 * back in a finally block. Whether the Entity has an image environment decides local versus
 * deployed mode, and that mode is the default for priorityCenter. Runtime fields must be set on
 * the Entity before the first getter call, because later calls return the cached value.
 */
package com.galritor.agile.framework.core.config;

import com.galritor.agile.framework.core.util.JaStringUtil;

public class JaEnvProperty {

    private JaEnvProperty() {
    }

    /**
     * The one shared instance; runtime code fills it through getEntity() and the static getters
     * cache their results in it.
     */
    private final static Entity entity = new Entity();

    public static Entity getEntity() {
        return entity;
    }

    /**
     * Deployed mode is simply the opposite of local mode, so both depend only on imageEnv.
     */
    public static boolean isCD() {
        return !isLocal();
    }

    /**
     * Local means no image environment has been set on the Entity; any non-null value, even an
     * empty one, counts as deployed.
     */
    public static boolean isLocal() {
        return null == entity.getImageEnv();
    }

    public static boolean useCenter() {
        String key = "ja.config.useCenter";
        // Environment variable beats JVM property, which beats Spring property, which defaults to
        // "true". getOrDefault evaluates the fallback chain even when the variable is present.
        String useCenter = System.getenv().getOrDefault(key, System.getProperty(key, JaSpringProperty.get(key, "true")));
        // Only a case-insensitive "true" enables the center; "yes" or "1" give false.
        return Boolean.TRUE.toString().equalsIgnoreCase(useCenter);
    }

    /**
     * 优先选择ConfigCenter
     */
    public static boolean priorityCenter() {
        String key = "ja.config.priorityCenter";
        // Same source order as useCenter but without a default, so an unset key gives null here.
        String priorityCenter = System.getenv().getOrDefault(key, System.getProperty(key, JaSpringProperty.get(key)));
        if (JaStringUtil.isSafeNotEmpty(priorityCenter)) {
            return Boolean.TRUE.toString().equalsIgnoreCase(priorityCenter);
        }
        // With no explicit setting, deployed instances prefer the config center and local runs do
        // not.
        return isCD();
    }

    /**
     * 服务版本
     */
    public static String getVersion() {
        //读取缓存
        String version = entity.getVersion();
        // A null cache means "not resolved yet"; a resolved null is written back as null, so the
        // chain runs again on the next call.
        if (null != version) {
            return version;
        }
        try {
            //启动时
            version = JaSystemProperty.getVersion();
            if (JaStringUtil.isSafeNotEmpty(version)) {
                return version;
            }
            //运行时
            version = entity.getCdVersion();
            return version;
        } finally {
            // Runs on every exit path, including the early return, so the cache always holds the
            // value just returned.
            entity.setVersion(version);
        }
    }

    /**
     * 环境
     */
    public static String getEnv() {
        //读取缓存
        String env = entity.getEnv();
        if (null != env) {
            return env;
        }
        try {
            //运行时
            env = entity.getImageEnv();
            if (JaStringUtil.isSafeNotEmpty(env)) {
                return env;
            }
            // JVM参数
            env = JaSystemProperty.getEnv();
            if (JaStringUtil.isSafeNotEmpty(env)) {
                return env;
            }
            // 启动时
            env = JaSpringProperty.getEnv();
            if (JaStringUtil.isSafeNotEmpty(env)) {
                return env;
            }
            // The final fallback is returned even if empty, and a non-null empty result is cached
            // permanently.
            env = System.getenv().get("ja.env");
            return env;
        } finally {
            entity.setEnv(env);
        }
    }

    /**
     * 应用名
     */
    public static String getApplicationName() {
        //读取缓存
        String applicationName = entity.getApplicationName();
        if (null != applicationName) {
            return applicationName;
        }
        try {
            //启动时
            applicationName = JaSpringProperty.getApplicationName();
            if (JaStringUtil.isSafeNotEmpty(applicationName)) {
                return applicationName;
            }
            //运行时
            applicationName = entity.getCdName();
            if (JaStringUtil.isSafeNotEmpty(applicationName)) {
                return applicationName;
            }
            //JVM参数
            applicationName = JaSystemProperty.getApplicationName();
            return applicationName;
        } finally {
            entity.setApplicationName(applicationName);
        }
    }

    /**
     * Mutable holder for both the cached results (env, version, applicationName) and the
     * runtime-supplied values (image and CD fields, pod name); its setters are plain assignments
     * with no synchronization.
     */
    public static class Entity {

        private String env;

        public void setEnv(String env) {
            this.env = env;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setApplicationName(String applicationName) {
            this.applicationName = applicationName;
        }

        public void setImageEnv(String imageEnv) {
            this.imageEnv = imageEnv;
        }

        public void setCdVersion(String cdVersion) {
            this.cdVersion = cdVersion;
        }

        public void setImageVersion(String imageVersion) {
            this.imageVersion = imageVersion;
        }

        public void setCdName(String cdName) {
            this.cdName = cdName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public void setPodName(String podName) {
            this.podName = podName;
        }

        private String version;

        private String applicationName;

        private String imageEnv;

        private String cdVersion;

        private String imageVersion;

        private String cdName;

        private String imageName;

        private String podName;

        public String getEnv() {
            return env;
        }

        public String getVersion() {
            return version;
        }

        public String getApplicationName() {
            return applicationName;
        }

        public String getImageEnv() {
            return imageEnv;
        }

        public String getCdVersion() {
            return cdVersion;
        }

        public String getImageVersion() {
            return imageVersion;
        }

        public String getCdName() {
            return cdName;
        }

        public String getImageName() {
            return imageName;
        }

        public String getPodName() {
            return podName;
        }
    }
}
