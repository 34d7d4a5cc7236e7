package kd.bos.mservice.catalog;

/**
 * The library's entry points: the one catalog, as the local catalog and as the catalog center.
 */
public class ServiceCatalogFactory {

    public static ServiceCatalog getCatalog() {
        return ZookeeperServiceCatalog.getInstance();
    }

    public static ServiceCatalogCenter getCatalogCenter() {
        return ZookeeperServiceCatalog.getInstanceCenter();
    }
}
