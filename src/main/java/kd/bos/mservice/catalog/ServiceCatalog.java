package kd.bos.mservice.catalog;

import kd.bos.mservice.catalog.view.MServiceInfo;

/**
 * Local catalog of the services registered in this process.
 */
public interface ServiceCatalog {

    /**
     * @return the view registered under that service name, or null
     */
    MServiceInfo getServiceInfo(String serviceName);
}
