/*
 * Stub implementation that the pur ServiceFactory maps PurchaseOrderService to; both methods
 * return fixed values.
 */
package kd.scm.pur.servicehelper;

import java.math.BigDecimal;
import java.util.List;

public class PurchaseOrderServiceImpl {

    public List<Long> createOrders(String supplierNumber, BigDecimal amount) {
        return List.of();
    }

    public boolean closeOrder(long orderId) {
        return true;
    }
}
