/*
 * Publishes microservice definitions to ZooKeeper under cluster-scoped paths and reads them back.
 * When regist is called, it builds a view map for the incoming definitions, either from the
 * definitions themselves or by reflecting on ServiceFactory classes. It hands the definitions and
 * the view map to LocalServiceCatalog's regist, then schedules one recurring registration task per
 * entry on a single shared thread. The read methods list the children of the definition path and
 * parse each node's JSON into MServiceDefineMeta. getMServiceDefineMeta also caches what it finds
 * per interface name in a static map.
 */
package kd.bos.mservice.catalog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.instance.Cluster;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.catalog.view.DefinedMMethodInfo;
import kd.bos.mservice.catalog.view.DefinedMServiceInfo;
import kd.bos.mservice.catalog.view.MParamterInfo;
import kd.bos.mservice.catalog.view.MServiceInfo;
import kd.bos.mservice.catalog.view.ServiceFactoryMMethodInfo;
import kd.bos.mservice.catalog.view.ServiceFactoryMServiceInfo;
import kd.bos.mservice.spi.define.MServiceDefineMeta;
import kd.bos.mservice.spi.define.MServiceParameterParser;
import kd.bos.mservice.util.JSONUtils;
import kd.bos.util.SafeLogUtils;
import kd.bos.util.StringUtils;
import kd.bos.util.SystemProperties;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;

public class ZookeeperServiceCatalog extends LocalServiceCatalog implements ServiceCatalogCenter{
    private static final Log LOG=LogFactory.getLog(ZookeeperServiceCatalog.class);
    private static final String SERVICE_CATALOG = "/runtime/servicecatalog";
    private static final String SERVICE_VIEW_CATALOG = "/runtime/serviceviewcatalog";
    /**
     * Joins service name and package in view node names; both read methods skip any
     * definition-path child whose name contains it.
     */
    private static final String SERVICE_CATALOG_SEPARATOR = "@@";

    /**
     * Eagerly created singleton that getInstance and getInstanceCenter both return, typed as the
     * catalog or as the center.
     */
    private static final ZookeeperServiceCatalog instance = new ZookeeperServiceCatalog();

    /**
     * One worker thread, so every scheduled registration task runs one at a time; threads are
     * named with a counter, for example "ZookeeperServiceCatalog-1".
     */
    private static final ScheduledExecutorService es = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        private final AtomicInteger atomicInteger = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ZookeeperServiceCatalog-" + atomicInteger.incrementAndGet());
        }
    });
    protected static ServiceCatalog getInstance() {
        return instance;
    }

    protected static ServiceCatalogCenter getInstanceCenter() {
        return instance;
    }

    @Override
    public Map<String, MServiceDefineMeta> getServiceFromCatalogCenter() {
        // The address is taken from whatever center ServiceCatalogFactory returns, not from
        // getZKAddr directly.
        String serviceCatalogAddr =
            ServiceCatalogFactory.getCatalogCenter().getServiceCatalogAddr();
        CuratorFramework zkClient = ZKFactory.getZKClient(serviceCatalogAddr);
        // Root path, cluster name and "/runtime/servicecatalog" are concatenated with no separator
        // added, so root path R and cluster C give R + C + "/runtime/servicecatalog".
        String serviceCatalogPath =
                ZKFactory.getZkRootPath(serviceCatalogAddr) + Instance.getClusterName() + SERVICE_CATALOG;
        // Keyed by service interface rather than node name, so when two nodes declare the same
        // interface, the one listed later overwrites the earlier.
        Map<String, MServiceDefineMeta> mServiceDefineMetaMap = new HashMap<>(8);
        try {
            List<String> serviceNames = zkClient.getChildren().forPath(serviceCatalogPath);
            for (String serviceName : serviceNames) {
                String nodePath = serviceCatalogPath +"/"+serviceName;
                try {
                    // Decodes the node bytes with the platform default charset.
                    String jsonValue = new String(zkClient.getData().forPath(nodePath));
                    if(StringUtils.isNotEmpty(jsonValue) && !serviceName.contains(SERVICE_CATALOG_SEPARATOR)) {
                        MServiceDefineMeta mServiceDefineMeta = JSONUtils.cast(jsonValue, true, MServiceDefineMeta.class);
                        mServiceDefineMetaMap.put(mServiceDefineMeta.getServiceInterface(),mServiceDefineMeta);
                    }
                } catch (Exception e) {
                    // A bad node is logged and skipped while the loop goes on with the remaining
                    // children.
                    LOG.error("ZookeeperServiceCatalog getServiceFromCatalogCenter cast json error",e);
                }

            }
        }catch (Exception e){
            // If the children cannot be listed, the map collected so far, here empty, is still
            // returned.
            LOG.warn("ZookeeperServiceCatalog getServiceFromCatalogCenter get serviceName error",e);
        }

        return mServiceDefineMetaMap;
    }
    /**
     * Lookup cache shared by every caller. Found definitions stay cached and are never re-read,
     * while a null result is not stored, so a missing interface is looked up in ZooKeeper again on
     * each call.
     */
    private static final Map<String, MServiceDefineMeta> interfaceMServiceDefineMap = new ConcurrentHashMap<>(8);
    @Override
    public MServiceDefineMeta getMServiceDefineMeta(String interfaceName) {
        // Same scan as getServiceFromCatalogCenter, but it stops at the first child whose
        // interface matches instead of building the whole map.
        return interfaceMServiceDefineMap.computeIfAbsent(interfaceName,(v) -> {
            String serviceCatalogAddr =
                ServiceCatalogFactory.getCatalogCenter().getServiceCatalogAddr();
            CuratorFramework zkClient = ZKFactory.getZKClient(serviceCatalogAddr);
            String serviceCatalogPath =
                ZKFactory.getZkRootPath(serviceCatalogAddr) + Instance.getClusterName() + SERVICE_CATALOG;
            try {
                List<String> serviceNames = zkClient.getChildren().forPath(serviceCatalogPath);
                for (String serviceName : serviceNames) {
                    String nodePath = serviceCatalogPath +"/"+serviceName;
                    try {
                        String jsonValue = new String(zkClient.getData().forPath(nodePath));
                        if(StringUtils.isNotEmpty(jsonValue) && !serviceName.contains(SERVICE_CATALOG_SEPARATOR)) {
                            MServiceDefineMeta mServiceDefineMeta = JSONUtils.cast(jsonValue, true, MServiceDefineMeta.class);
                            // A definition with a null interface throws here, and the inner catch
                            // logs it and moves on to the next child.
                            if(mServiceDefineMeta.getServiceInterface().equals(interfaceName)){
                                return mServiceDefineMeta;
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("ZookeeperServiceCatalog getMServiceDefineMeta cast json error",e);
                    }

                }
            }catch (Exception e){
                LOG.warn("ZookeeperServiceCatalog getMServiceDefineMeta get serviceName error",e);
            }
            return null;
        });
    }

    @Override
    public String getServiceCatalogAddr() {
        // Read from the "configUrl" system property or environment setting.
        return getZKAddr();
    }

    @Override
    public void regist(String type,Map<String, MServiceDefineMeta> serviceDefineMap) {
        // A null or empty map stops here unless the type is "servicefactory". That type continues,
        // a null map as an empty one, because its entries come from ServiceFactory classes found
        // by reflection.
        if(serviceDefineMap == null || serviceDefineMap.size() ==0){
            if(!type.equals("servicefactory")){
                return;
            }
            serviceDefineMap = new HashMap<>();
        }
        // The order is: build the views, register locally with both maps, then schedule the
        // ZooKeeper writes. If the transform throws, neither registration happens.
        Map<String, MServiceInfo> serviceInfoMap = transformToMserviceInfo(type,serviceDefineMap);
        super.regist(type,serviceDefineMap,serviceInfoMap);
        registToZk(type,serviceDefineMap,serviceInfoMap);
    }

    private Map<String, MServiceInfo> transformToMserviceInfo(String type,Map<String, MServiceDefineMeta> mserviceDefineMap) {
        // Only the exact string "servicefactory" takes the reflection path; every other type is
        // built from the given definitions.
        if(type.equals("servicefactory")){
            return transformByServiceFactory(mserviceDefineMap);
        }else {
            return transformByDefined(mserviceDefineMap);
        }

    }
    /**
     * Each map key becomes the view's service name. Cloud is left empty, and app ids are joined
     * with commas, so ["a","b"] becomes "a,b". Methods and parameters are copied one to one from
     * the definition lists.
     */
    private Map<String,MServiceInfo> transformByDefined(Map<String, MServiceDefineMeta> mserviceMeta){
        Map<String, MServiceInfo> serviceInfoMap=new ConcurrentHashMap<>(mserviceMeta.size());
        mserviceMeta.forEach( (serviceName,serviceDefine)-> {
            DefinedMServiceInfo serviceInfo=new DefinedMServiceInfo();
            serviceInfo.setServiceName(serviceName);
            serviceInfo.setCloud("");
            serviceInfo.setAppId(String.join(",",serviceDefine.getAppIds()));
            serviceInfo.setPkg(serviceDefine.getPkg());
            serviceInfo.setDesc(serviceDefine.getServiceDesc());

            List<MServiceDefineMeta.MethodDefine> methodDefineList=serviceDefine.getMethods();
            for( MServiceDefineMeta.MethodDefine tempMethodDefine:methodDefineList){
                DefinedMMethodInfo methodInfo=new DefinedMMethodInfo();
                methodInfo.setMethodName(tempMethodDefine.getServiceMethodName());
                methodInfo.setReturnType(tempMethodDefine.getServiceMethodReturnObjectType());
                methodInfo.setParamModel("");
                methodInfo.setReturnValModel("");
                methodInfo.setDesc(tempMethodDefine.getServiceMethodDesc());
                serviceInfo.addMethod(methodInfo);
                List<MServiceDefineMeta.ParamDefine> paramDefineList= tempMethodDefine.getServiceMethodParams();
                for( MServiceDefineMeta.ParamDefine tempParamDefine: paramDefineList){
                    MParamterInfo paramterInfo=new MParamterInfo();
                    paramterInfo.setName(tempParamDefine.getName());
                    paramterInfo.setType(tempParamDefine.getTypeStr());
                    paramterInfo.setDesc(tempParamDefine.getDescribe());
                    methodInfo.addParameter(paramterInfo);
                }
            }
            serviceInfoMap.putIfAbsent(serviceName,serviceInfo);
        });
        return serviceInfoMap;
    }

    /**
     * The views come from ServiceFactory classes found by reflection, not from the entries of the
     * given map.
     */
    private Map<String, MServiceInfo> transformByServiceFactory(Map<String, MServiceDefineMeta> mserviceMeta){
        Map<String, MServiceInfo> serviceInfoMap=new ConcurrentHashMap<>(mserviceMeta.size());

        String bosServiceFactoryPackage = "kd.bos.service";
        String bosServiceFactoryClassName = bosServiceFactoryPackage + ".ServiceFactory";
        try{
            // The bos factory runs first, with cloud and app id both "bos".
            // doTransformServiceFactory skips names already present, so a bos service wins over an
            // app factory that lists the same name.
            doTransformServiceFactory(serviceInfoMap,"bos","bos",bosServiceFactoryPackage,bosServiceFactoryClassName);
        }catch (Exception ex){
            // Anything escaping doTransformServiceFactory, such as a null serviceMap field value,
            // is wrapped here and ends regist.
            throw new RuntimeException("transform " + bosServiceFactoryClassName +" error.",ex);
        }
        Map<String,String> cloudAppMap=Cluster.getCloudAppidMapping();
        for(Map.Entry<String,String> entry:cloudAppMap.entrySet()){
            String appId = entry.getKey();
            String cloud = entry.getValue().toLowerCase();
            // Built from the mapping's key (app id) and value (cloud), both lowercased: app "GL"
            // in cloud "FI" gives "kd.fi.gl.servicehelper.ServiceFactory". The view's appId keeps
            // its original case.
            String packageName = "kd." + cloud.toLowerCase() +"."+appId.toLowerCase()+".servicehelper";
            String className = packageName + ".ServiceFactory";

            doTransformServiceFactory(serviceInfoMap,cloud,appId,packageName,className);

        }
        return serviceInfoMap;
    }

    private void doTransformServiceFactory(Map<String, MServiceInfo> serviceInfoMap,
                                           String cloud,
                                           String appId,
                                           String packageName,
                                           String className){
        Map<String, String> serviceMap;
        try {
            // The class is loaded without initializing it, but reading its static field below
            // initializes it.
            Class<?> serviceFactoryClass = Class.forName(className, false, getClass().getClassLoader());
            Field serviceMapField = serviceFactoryClass.getDeclaredField("serviceMap");
            serviceMapField.setAccessible(true);
            serviceMap = (Map<String, String>) serviceMapField.get(null);
        } catch (Exception|Error e) {
            // A missing class, a missing serviceMap field or any other failure here skips this
            // factory without logging.
            return;
        }

        // Maps each service name to the fully qualified name of its implementation class.
        serviceMap.forEach((serviceName,serviceImplClass)-> {
            if(serviceInfoMap.containsKey(serviceName)){
                return;
            }
            Class<?> mserviceDefineClass=null;
            try {
                mserviceDefineClass = Class.forName(serviceImplClass, false, this.getClass().getClassLoader());
                ServiceFactoryMServiceInfo serviceInfo=new ServiceFactoryMServiceInfo();
                serviceInfo.setServiceName(serviceName);
                serviceInfo.setCloud(cloud);
                serviceInfo.setAppId(appId);
                serviceInfo.setPkg(packageName);
                serviceInfo.setDesc("");

                // Only methods declared on the implementation class itself are scanned, not
                // inherited ones, in no guaranteed order, and only the public ones are kept.
                Method[] methods = mserviceDefineClass.getDeclaredMethods();
                for(int i = 0;i<methods.length;i++) {
                    if (!Modifier.isPublic(methods[i].getModifiers())) {
                        continue;
                    }
                    Method method=methods[i];
                    ServiceFactoryMMethodInfo methodInfo=new ServiceFactoryMMethodInfo();
                    methodInfo.setMethodName(method.getName());
                    methodInfo.setReturnType(method.getGenericReturnType().getTypeName());
                    methodInfo.setParamModel("");
                    methodInfo.setReturnValModel("");
                    methodInfo.setDesc("");
                    serviceInfo.addMethod(methodInfo);
                    Parameter[] parameterArray = method.getParameters();
                    // The names are read by index alongside parameterArray, so the parser has to
                    // return one name per parameter in the same order.
                    String[] parameterNames = MServiceParameterParser
                            .getParameterNames(methods[i]);

                    if(parameterArray!=null&&parameterArray.length>0){
                        for(int j=0;j<parameterArray.length;j++){
                            MParamterInfo paramterInfo=new MParamterInfo();
                            paramterInfo.setName(parameterNames[j]);
                            paramterInfo.setType(parameterArray[j].getParameterizedType().getTypeName());
                            paramterInfo.setDesc("");
                            methodInfo.addParameter(paramterInfo);
                        }
                    }
                }
                serviceInfoMap.putIfAbsent(serviceName,serviceInfo);
            }catch (ClassNotFoundException |  NoClassDefFoundError e1) {
                // implementation not on the classpath: skip it
            } catch (Exception|Error e1) {
                // Any other failure is logged, and that one service is left out of the views.
                LOG.error("doTransformServiceFactory "+className+" error.",e1);
            }
        });
    }

    private void registToZk(String type,Map<String, MServiceDefineMeta> serviceDefineMap,Map<String, MServiceInfo> serviceInfoMap){
        registMServiceDefine( type,serviceDefineMap,SERVICE_CATALOG);
        registMServiceInfo( type,serviceInfoMap,SERVICE_VIEW_CATALOG);
    }
    /**
     * Each definition gets its own RegistryRunner, scheduled at once and then every 300 minutes on
     * the single shared thread.
     */
    private void registMServiceDefine(String type, Map<String, MServiceDefineMeta> serviceDefineMap,String zkPath){
        try {
            String serviceCatalogAddr = getZKAddr();
            String catalogPath =
                ZKFactory.getZkRootPath(serviceCatalogAddr) + Instance.getClusterName() + zkPath;
            serviceDefineMap.forEach( (k,define)-> {
                String jsonValue = null;
                try {
                    jsonValue = JSONUtils.toString(define,true);
                } catch (IOException e1) {
                    // A definition that fails to serialize is logged and skipped; the rest are
                    // still scheduled.
                    SafeLogUtils.error(getClass(),"",e1);
                    return;
                }
                // The node is named after the definition's own service name, not the map key.
                String nodePath = catalogPath +"/"+define.getServiceName();
                es.scheduleWithFixedDelay(new RegistryRunner(catalogPath, nodePath, serviceCatalogAddr,
                    jsonValue, Instance.getInstanceId()), 0, 300, TimeUnit.MINUTES);
            });
        }catch (Exception e){
            LOG.error("ZookeeperServiceCatalog registryToZk error",e);
        }
    }
    /**
     * The same scheduling as registMServiceDefine, applied to the view objects under the view
     * catalog path.
     */
    private void registMServiceInfo(String type, Map<String, MServiceInfo> serviceInfoMap,String zkPath){
        try {
            String serviceCatalogAddr = getZKAddr();
            String catalogPath =
                ZKFactory.getZkRootPath(serviceCatalogAddr) + Instance.getClusterName() + zkPath;
            serviceInfoMap.forEach( (k,info)-> {
                String jsonValue = null;
                try {
                    jsonValue = JSONUtils.toString(info,true);
                } catch (IOException e1) {
                    SafeLogUtils.error(getClass(),"",e1);
                    return;
                }
                // View nodes are named service name + "@@" + package, for example
                // "X@@kd.bos.service" for a bos factory service, so the same name from different
                // packages gets separate nodes.
                String nodePath = catalogPath +"/"+info.getServiceName()+SERVICE_CATALOG_SEPARATOR+info.getPkg();
                es.scheduleWithFixedDelay(new RegistryRunner(catalogPath, nodePath, serviceCatalogAddr,
                    jsonValue, Instance.getInstanceId()), 0, 300, TimeUnit.MINUTES);
            });
        }catch (Exception e){
            LOG.error("ZookeeperServiceCatalog registryToZk error",e);
        }
    }
    /**
     * This address is used both as the ZooKeeper address and to resolve the root path.
     */
    private String getZKAddr() {
        return SystemProperties.getWithEnv("configUrl");
    }

}
