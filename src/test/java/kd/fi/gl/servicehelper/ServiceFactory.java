package kd.fi.gl.servicehelper;

import java.util.Map;

/**
 * An app's ServiceFactory, as the catalog finds it for app "GL" of cloud "FI".
 */
public class ServiceFactory {
    private static final Map<String, String> serviceMap = Map.of("VoucherService", VoucherServiceImpl.class.getName());
}
