/*
 * Runs the catalog end to end from a main method. It sets the cluster, instance and app-to-cloud
 * settings, registers two hand-built definitions and the ServiceFactory services, then polls the
 * catalog center until both definitions can be read back by interface name. It prints the whole
 * definition map, one lookup that hits, one that misses, and the local catalog's view of a
 * ServiceFactory service, then exits. The define helper builds each one-method definition.
 */
import java.util.List;
import java.util.Map;

import kd.bos.mservice.catalog.ServiceCatalogCenter;
import kd.bos.mservice.catalog.ServiceCatalogFactory;
import kd.bos.mservice.spi.define.MServiceDefineMeta;
import kd.bos.mservice.util.JSONUtils;

/**
 * Registers two defined services and the ServiceFactory of app "pur" in the catalog that the
 * configUrl setting names, then reads them back.
 */
public class CatalogExample {

    public static void main(String[] args) throws Exception {
        // Settings are read through SystemProperties.getWithEnv, so these system properties win
        // over environment variables of the same name; "pur=scm" parses to app pur in cloud scm.
        System.setProperty("clusterName", "example");
        System.setProperty("instanceId", "example-1");
        System.setProperty("cloudAppidMapping", "pur=scm");
        ServiceCatalogCenter center = ServiceCatalogFactory.getCatalogCenter();
        center.regist("defined", Map.of(
            "OrderService", define("OrderService", "submitOrder", "orderId", "java.lang.Long"),
            "InvoiceService", define("InvoiceService", "matchInvoice", "invoiceNumber", "java.lang.String")));
        center.regist("servicefactory", null);
        System.out.println("catalog address: " + center.getServiceCatalogAddr());

        List<String> interfaces = List.of("kd.scm.pur.OrderService", "kd.scm.pur.InvoiceService");
        // Registration may not be visible at once, so the map is re-read every 100 ms for up to 30
        // seconds, and the run ends with status 1 past that bound.
        long deadline = System.currentTimeMillis() + 30_000;
        Map<String, MServiceDefineMeta> services = center.getServiceFromCatalogCenter();
        while (!services.keySet().containsAll(interfaces)) {
            if (System.currentTimeMillis() > deadline) {
                System.err.println("the definitions did not reach the catalog: " + services.keySet());
                System.exit(1);
            }
            Thread.sleep(100);
            services = center.getServiceFromCatalogCenter();
        }
        System.out.println("definitions in the catalog: " + JSONUtils.toString(services, true));
        System.out.println("kd.scm.pur.OrderService: "
            + JSONUtils.toString(center.getMServiceDefineMeta("kd.scm.pur.OrderService"), true));
        // An interface that was never registered yields null, which prints as the text null.
        System.out.println("kd.scm.pur.UnknownService: " + center.getMServiceDefineMeta("kd.scm.pur.UnknownService"));
        System.out.println("local catalog, PurchaseOrderService: "
            + JSONUtils.toString(ServiceCatalogFactory.getCatalog().getServiceInfo("PurchaseOrderService"), true));
        System.exit(0);
    }

    private static MServiceDefineMeta define(String serviceName, String methodName, String paramName, String paramType) {
        MServiceDefineMeta.ParamDefine param = new MServiceDefineMeta.ParamDefine();
        param.setName(paramName);
        param.setTypeStr(paramType);
        MServiceDefineMeta.MethodDefine method = new MServiceDefineMeta.MethodDefine();
        method.setServiceMethodName(methodName);
        method.setServiceMethodReturnObjectType("boolean");
        method.setServiceMethodParams(List.of(param));
        MServiceDefineMeta meta = new MServiceDefineMeta();
        meta.setServiceName(serviceName);
        // The interface is the package plus the name: OrderService gives kd.scm.pur.OrderService,
        // the key the wait loop expects.
        meta.setServiceInterface("kd.scm.pur." + serviceName);
        meta.setPkg("kd.scm.pur");
        meta.setAppIds(List.of("pur"));
        meta.setMethods(List.of(method));
        return meta;
    }
}
