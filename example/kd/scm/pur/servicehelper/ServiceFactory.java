package kd.scm.pur.servicehelper;

import java.util.Map;

/**
 * The ServiceFactory of app "pur" of cloud "scm", as an app holds it.
 */
public class ServiceFactory {
    private static final Map<String, String> serviceMap =
        Map.of("PurchaseOrderService", PurchaseOrderServiceImpl.class.getName());
}
