/*
 * In-memory catalog: regist copies the given service views into a concurrent map, and
 * getServiceInfo looks one up by service name, returning null when it is absent.
 */
package kd.bos.mservice.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mservice.catalog.view.MServiceInfo;
import kd.bos.mservice.spi.define.MServiceDefineMeta;

/**
 * Keeps what this process registers in memory, keyed by service name.
 */
public class LocalServiceCatalog implements ServiceCatalog {
    private final Map<String, MServiceInfo> serviceInfoMap = new ConcurrentHashMap<>();

    protected void regist(String type, Map<String, MServiceDefineMeta> serviceDefineMap,
                          Map<String, MServiceInfo> serviceInfoMap) {
        // A view whose service name is already present replaces the earlier one, so the last
        // registration wins.
        this.serviceInfoMap.putAll(serviceInfoMap);
    }

    @Override
    public MServiceInfo getServiceInfo(String serviceName) {
        return serviceInfoMap.get(serviceName);
    }
}
