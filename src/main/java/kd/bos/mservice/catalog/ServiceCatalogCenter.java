package kd.bos.mservice.catalog;

import java.util.Map;

import kd.bos.mservice.spi.define.MServiceDefineMeta;

/**
 * Catalog of microservice definitions: registration by type, and lookup of definition metas keyed
 * by the service interface name.
 */
public interface ServiceCatalogCenter {

    /**
     * 服务注册
     * @param type 注册类型：定义服务/服务工厂
     * @param serviceDefineMap
     */
    void regist(String type, Map<String, MServiceDefineMeta> serviceDefineMap);

    /**
     *
     * @return key ： serviceName 是由microService定义的服务接口名
     */
    Map<String, MServiceDefineMeta> getServiceFromCatalogCenter();

    /**
     *
     * @param interfaceName value ： getServiceFromCatalogCenter.getValue().getServiceInterface() 获取到的值
     * @return key ： serviceName 是由microService定义的服务接口名
     */
    MServiceDefineMeta getMServiceDefineMeta(String interfaceName);

    /**
     *
     * @return serviceCatalogAddr
     */
    String getServiceCatalogAddr();


}
