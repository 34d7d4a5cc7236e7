/*
 * Mutable bean describing one registered service, held by the local catalog and written as JSON to
 * the view catalog.
 */
package kd.bos.mservice.catalog.view;

import java.util.ArrayList;
import java.util.List;

/**
 * View of a registered service, as written to the view catalog.
 */
public class MServiceInfo {
    private String serviceName;
    /**
     * In the test's ServiceFactory case the mapping GL=FI gives cloud fi, in lower case.
     */
    private String cloud;
    /**
     * A single string. For a defined service the test expects the definition's app ids joined with
     * commas, so gl and ap give "gl,ap"; for a ServiceFactory service it expects the one app id as
     * configured, e.g. GL.
     */
    private String appId;
    private String pkg;
    private String desc;
    /**
     * Starts as an empty mutable list, so addMethod works at once; after setMethods with an
     * immutable list, addMethod throws.
     */
    private List<MMethodInfo> methods = new ArrayList<>();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getCloud() {
        return cloud;
    }

    public void setCloud(String cloud) {
        this.cloud = cloud;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<MMethodInfo> getMethods() {
        return methods;
    }

    public void setMethods(List<MMethodInfo> methods) {
        this.methods = methods;
    }

    public void addMethod(MMethodInfo method) {
        methods.add(method);
    }
}
