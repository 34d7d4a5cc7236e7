package kd.bos.zk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * ZooKeeper clients by catalog address. An address names the hosts and, optionally, a root after
 * them: "127.0.0.1:2181/kd" connects to 127.0.0.1:2181 with root "/kd/".
 */
public class ZKFactory {
    private static final Map<String, CuratorFramework> clients = new ConcurrentHashMap<>();

    /**
     * One started client per address, kept for reuse.
     */
    public static CuratorFramework getZKClient(String addr) {
        return clients.computeIfAbsent(addr, a -> {
            String hosts = a.split("/", 2)[0];
            CuratorFramework client = CuratorFrameworkFactory.newClient(hosts, new ExponentialBackoffRetry(1000, 3));
            client.start();
            return client;
        });
    }

    /**
     * The root the catalog's paths are built on, ending in "/".
     */
    public static String getZkRootPath(String addr) {
        int rootIndex = addr.indexOf('/');
        String root = rootIndex < 0 ? "/" : addr.substring(rootIndex);
        return root.endsWith("/") ? root : root + "/";
    }
}
