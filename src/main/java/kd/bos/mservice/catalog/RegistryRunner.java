package kd.bos.mservice.catalog;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.zk.ZKFactory;

/**
 * Writes one catalog node: the persistent node nodePath, created with its parents, or given the
 * new data when it is already there. Failures are logged, not thrown, so the scheduled task keeps
 * running.
 */
public class RegistryRunner implements Runnable {
    private static final Log log = LogFactory.getLog(RegistryRunner.class);

    private final String catalogPath;
    private final String nodePath;
    private final String catalogAddr;
    private final String jsonValue;
    private final String instanceId;

    public RegistryRunner(String catalogPath, String nodePath, String catalogAddr, String jsonValue,
                          String instanceId) {
        this.catalogPath = catalogPath;
        this.nodePath = nodePath;
        this.catalogAddr = catalogAddr;
        this.jsonValue = jsonValue;
        this.instanceId = instanceId;
    }

    @Override
    public void run() {
        try {
            CuratorFramework zkClient = ZKFactory.getZKClient(catalogAddr);
            zkClient.create().orSetData().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT)
                .forPath(nodePath, jsonValue.getBytes());
        } catch (Exception e) {
            log.error("RegistryRunner " + instanceId + " regist " + nodePath + " under " + catalogPath + " error", e);
        }
    }
}
