package kd.bos.instance;

import kd.bos.util.SystemProperties;

/**
 * This process's place in the cluster, from the "clusterName" and "instanceId" settings.
 */
public class Instance {

    public static String getClusterName() {
        return SystemProperties.getWithEnv("clusterName");
    }

    public static String getInstanceId() {
        return SystemProperties.getWithEnv("instanceId");
    }
}
