/*
 * ServiceFactory target for the test; only saveVouchers is public, and the view lists only it.
 */
package kd.fi.gl.servicehelper;

import java.util.List;

public class VoucherServiceImpl {

    public List<Long> saveVouchers(String orgNumber, List<Long> voucherIds) {
        return voucherIds;
    }

    private void audit(long voucherId) {
    }
}
