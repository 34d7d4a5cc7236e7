/*
 * Runs the catalog against an in-process ZooKeeper TestingServer and checks what registration
 * writes: definition nodes under servicecatalog, view nodes under serviceviewcatalog, and the
 * local catalog. The start step sets configUrl, cluster, instance and app mapping before the
 * center is first fetched. All tests share that one center and one raw Curator client.
 * Registration is written by a background task, so each check waits for its node with awaitNode
 * before reading it. Other tests cover reading definitions back, the root-path helper and
 * JSONUtils null handling.
 */
package kd.bos.mservice.catalog;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.mservice.catalog.view.MMethodInfo;
import kd.bos.mservice.catalog.view.MParamterInfo;
import kd.bos.mservice.catalog.view.MServiceInfo;
import kd.bos.mservice.spi.define.MServiceDefineMeta;
import kd.bos.mservice.util.JSONUtils;
import kd.bos.util.SystemProperties;
import kd.bos.zk.ZKFactory;

class ZookeeperServiceCatalogTest {
    /**
     * Built from the /kd root in configUrl and the cluster1 name set in start, so those settings
     * and these paths must change together.
     */
    private static final String CATALOG = "/kd/cluster1/runtime/servicecatalog/";
    private static final String VIEW_CATALOG = "/kd/cluster1/runtime/serviceviewcatalog/";
    private static TestingServer server;
    private static ServiceCatalogCenter center;
    private static CuratorFramework zkClient;

    @BeforeAll
    static void start() throws Exception {
        server = new TestingServer();
        // The /kd suffix is the root that paths are built on; ZKFactory connects to the host part
        // only.
        System.setProperty("configUrl", server.getConnectString() + "/kd");
        System.setProperty("clusterName", "cluster1");
        System.setProperty("instanceId", "instance1");
        // Upper-case ids on purpose: the ServiceFactory test expects app id GL kept as written and
        // cloud fi in lower case.
        System.setProperty("cloudAppidMapping", "GL=FI,AP=FI");
        center = ServiceCatalogFactory.getCatalogCenter();
        // ZKFactory caches one started client per address, so this shares the connection with any
        // caller asking for the same address.
        zkClient = ZKFactory.getZKClient(center.getServiceCatalogAddr());
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    private static MServiceDefineMeta define(String serviceName, String serviceInterface) {
        MServiceDefineMeta.ParamDefine param = new MServiceDefineMeta.ParamDefine();
        param.setName("voucherId");
        param.setTypeStr("java.lang.Long");
        param.setDescribe("voucher");
        MServiceDefineMeta.MethodDefine method = new MServiceDefineMeta.MethodDefine();
        method.setServiceMethodName("audit");
        method.setServiceMethodReturnObjectType("boolean");
        method.setServiceMethodParams(List.of(param));
        MServiceDefineMeta meta = new MServiceDefineMeta();
        meta.setServiceName(serviceName);
        meta.setServiceInterface(serviceInterface);
        meta.setPkg("kd.fi.gl");
        meta.setAppIds(List.of("gl", "ap"));
        meta.setMethods(List.of(method));
        return meta;
    }

    /** Registration is written by a background task: waits for the node, with a bound. */
    private static String awaitNode(String path) throws Exception {
        // Polls every 50 ms for up to 10 seconds; the assertTrue fails the test once the deadline
        // passes with the node still missing.
        long deadline = System.currentTimeMillis() + 10_000;
        while (zkClient.checkExists().forPath(path) == null) {
            assertTrue(System.currentTimeMillis() < deadline, "no node " + path);
            Thread.sleep(50);
        }
        // Decodes with the platform charset, matching the plain getBytes() that RegistryRunner
        // writes with.
        return new String(zkClient.getData().forPath(path));
    }

    private static void registDefined(String serviceName, String serviceInterface) throws Exception {
        center.regist("defined", Map.of(serviceName, define(serviceName, serviceInterface)));
        // Only the definition node is awaited; callers that need the view node wait for it
        // separately.
        awaitNode(CATALOG + serviceName);
    }

    @Test
    void registDefinedWritesDefinitionViewAndLocalCatalog() throws Exception {
        registDefined("VoucherAuditService", "kd.fi.gl.VoucherAuditService");
        // Read with the ignore-null mapper, so fields absent from the node keep their bean
        // defaults.
        MServiceDefineMeta written = JSONUtils.cast(awaitNode(CATALOG + "VoucherAuditService"), true, MServiceDefineMeta.class);
        assertEquals("kd.fi.gl.VoucherAuditService", written.getServiceInterface());
        assertEquals("voucherId", written.getMethods().get(0).getServiceMethodParams().get(0).getName());

        MServiceInfo view = JSONUtils.cast(awaitNode(VIEW_CATALOG + "VoucherAuditService@@kd.fi.gl"), true, MServiceInfo.class);
        assertEquals("gl,ap", view.getAppId());
        assertEquals("boolean", view.getMethods().get(0).getReturnType());
        MParamterInfo param = view.getMethods().get(0).getParameters().get(0);
        assertEquals(List.of("voucherId", "java.lang.Long", "voucher"), List.of(param.getName(), param.getType(), param.getDesc()));
        // The local catalog holds the same registration under the bare service name.
        assertEquals("kd.fi.gl", ServiceCatalogFactory.getCatalog().getServiceInfo("VoucherAuditService").getPkg());

        // A null map for type defined is accepted without throwing.
        assertDoesNotThrow(() -> center.regist("defined", null));
    }

    @Test
    void registServiceFactoryListsPublicMethodsOfEachApp() throws Exception {
        // With no map given, the test expects the view of VoucherService from the ServiceFactory
        // in kd.fi.gl.servicehelper for app GL.
        center.regist("servicefactory", null);
        MServiceInfo view = JSONUtils.cast(awaitNode(VIEW_CATALOG + "VoucherService@@kd.fi.gl.servicehelper"), true, MServiceInfo.class);
        assertEquals(List.of("fi", "GL"), List.of(view.getCloud(), view.getAppId()));
        // Exactly one method: the private audit of VoucherServiceImpl is not listed.
        assertEquals(1, view.getMethods().size());
        MMethodInfo method = view.getMethods().get(0);
        assertEquals("saveVouchers", method.getMethodName());
        assertEquals("java.util.List<java.lang.Long>", method.getReturnType());
        assertEquals(List.of("orgNumber", "voucherIds"), method.getParameters().stream().map(MParamterInfo::getName).toList());
        assertEquals(List.of("java.lang.String", "java.util.List<java.lang.Long>"),
            method.getParameters().stream().map(MParamterInfo::getType).toList());
        assertEquals("GL", ServiceCatalogFactory.getCatalog().getServiceInfo("VoucherService").getAppId());
    }

    @Test
    void getServiceFromCatalogCenterSkipsViewEmptyAndBrokenNodes() throws Exception {
        registDefined("ReceivableService", "kd.fi.ar.ReceivableService");
        // Written straight to ZooKeeper to plant nodes the reader must skip: a name containing @@,
        // an empty node and invalid JSON.
        zkClient.create().forPath(CATALOG + "SkippedService@@kd.fi",
            JSONUtils.toString(define("SkippedService", "kd.fi.SkippedService"), true).getBytes());
        zkClient.create().forPath(CATALOG + "EmptyService", new byte[0]);
        zkClient.create().forPath(CATALOG + "BrokenService", "{broken".getBytes());

        // Must not throw on the empty and broken nodes; the result is keyed by service interface.
        Map<String, MServiceDefineMeta> services = center.getServiceFromCatalogCenter();
        assertEquals("ReceivableService", services.get("kd.fi.ar.ReceivableService").getServiceName());
        // Left out for its @@ node name, even though its JSON is valid.
        assertFalse(services.containsKey("kd.fi.SkippedService"));
    }

    @Test
    void getMServiceDefineMetaFindsByInterface() throws Exception {
        registDefined("PayableService", "kd.fi.ap.PayableService");
        assertEquals("PayableService", center.getMServiceDefineMeta("kd.fi.ap.PayableService").getServiceName());
        // Lookup is by interface, not service name; an interface never registered yields null.
        assertNull(center.getMServiceDefineMeta("kd.fi.ap.UnknownService"));
    }

    @Test
    void getServiceCatalogAddrIsConfigUrlSetting() {
        // The address is the configUrl value exactly as set, root suffix included.
        assertEquals(server.getConnectString() + "/kd", center.getServiceCatalogAddr());
        // With no system property named PATH, getWithEnv falls back to the environment variable.
        assertEquals(System.getenv("PATH"), SystemProperties.getWithEnv("PATH"));
    }

    @Test
    void zkRootPathEndsInSlash() {
        // No root in the address gives "/"; a root already ending in "/" is returned unchanged.
        assertEquals("/", ZKFactory.getZkRootPath("127.0.0.1:2181"));
        assertEquals("/kd/", ZKFactory.getZkRootPath("127.0.0.1:2181/kd/"));
    }

    @Test
    void ignoreNullLeavesNullsOutBothWays() throws Exception {
        MServiceDefineMeta meta = new MServiceDefineMeta();
        assertFalse(JSONUtils.toString(meta, true).contains("serviceName"));
        assertTrue(JSONUtils.toString(meta, false).contains("\"serviceName\":null"));
        // A JSON null under ignore-null leaves the bean's empty list; the plain mapper below sets
        // the field to null.
        assertEquals(List.of(), JSONUtils.cast("{\"appIds\":null}", true, MServiceDefineMeta.class).getAppIds());
        assertNull(JSONUtils.cast("{\"appIds\":null}", false, MServiceDefineMeta.class).getAppIds());
    }
}
