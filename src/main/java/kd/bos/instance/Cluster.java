package kd.bos.instance;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.SystemProperties;

public class Cluster {

    /**
     * App id to cloud for the apps this cluster runs, from the "cloudAppidMapping" setting written
     * as comma-separated appId=cloud pairs, e.g. "gl=fi,ap=fi". Unset means no apps.
     */
    public static Map<String, String> getCloudAppidMapping() {
        Map<String, String> mapping = new HashMap<>();
        String value = SystemProperties.getWithEnv("cloudAppidMapping");
        if (value != null && !value.isBlank()) {
            for (String pair : value.split(",")) {
                String[] appIdCloud = pair.split("=", 2);
                mapping.put(appIdCloud[0].trim(), appIdCloud[1].trim());
            }
        }
        return mapping;
    }
}
