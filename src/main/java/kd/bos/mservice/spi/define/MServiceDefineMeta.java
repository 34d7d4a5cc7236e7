/*
 * JSON-bound definition of a microservice, with nested MethodDefine and ParamDefine beans. A
 * definition holds its methods and each method holds its parameters, with every type given as a
 * name string rather than a reflected type. As the test and example show, the catalog writes it to
 * a node named by serviceName. When reading back, getServiceFromCatalogCenter and
 * getMServiceDefineMeta key it by serviceInterface.
 */
package kd.bos.mservice.spi.define;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a microservice: its name, interface, package, the apps it belongs to and its
 * methods.
 */
public class MServiceDefineMeta {
    private String serviceName;
    /**
     * The lookup key when definitions are read back: a definition registered with a null or
     * duplicate interface cannot be told apart by getMServiceDefineMeta.
     */
    private String serviceInterface;
    private String pkg;
    private String serviceDesc;
    /**
     * Lists start empty, not null. Reading JSON with the ignore-null JSONUtils mapper leaves this
     * empty default in place on a JSON null, while the plain mapper sets null.
     */
    private List<String> appIds = new ArrayList<>();
    private List<MethodDefine> methods = new ArrayList<>();

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceInterface() {
        return serviceInterface;
    }

    public void setServiceInterface(String serviceInterface) {
        this.serviceInterface = serviceInterface;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        this.serviceDesc = serviceDesc;
    }

    public List<String> getAppIds() {
        return appIds;
    }

    public void setAppIds(List<String> appIds) {
        // Keeps the list given, without copying, so an immutable List.of stays immutable, and
        // later changes by the caller show through.
        this.appIds = appIds;
    }

    public List<MethodDefine> getMethods() {
        return methods;
    }

    public void setMethods(List<MethodDefine> methods) {
        this.methods = methods;
    }

    public static class MethodDefine {
        private String serviceMethodName;
        /**
         * Return type as text, e.g. boolean; the test expects it as the method view's returnType.
         */
        private String serviceMethodReturnObjectType;
        private String serviceMethodDesc;
        private List<ParamDefine> serviceMethodParams = new ArrayList<>();

        public String getServiceMethodName() {
            return serviceMethodName;
        }

        public void setServiceMethodName(String serviceMethodName) {
            this.serviceMethodName = serviceMethodName;
        }

        public String getServiceMethodReturnObjectType() {
            return serviceMethodReturnObjectType;
        }

        public void setServiceMethodReturnObjectType(String serviceMethodReturnObjectType) {
            this.serviceMethodReturnObjectType = serviceMethodReturnObjectType;
        }

        public String getServiceMethodDesc() {
            return serviceMethodDesc;
        }

        public void setServiceMethodDesc(String serviceMethodDesc) {
            this.serviceMethodDesc = serviceMethodDesc;
        }

        public List<ParamDefine> getServiceMethodParams() {
            return serviceMethodParams;
        }

        public void setServiceMethodParams(List<ParamDefine> serviceMethodParams) {
            this.serviceMethodParams = serviceMethodParams;
        }
    }

    public static class ParamDefine {
        private String name;
        /**
         * Type name as text, e.g. java.lang.Long; nothing here checks that it names a real class.
         */
        private String typeStr;
        private String describe;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTypeStr() {
            return typeStr;
        }

        public void setTypeStr(String typeStr) {
            this.typeStr = typeStr;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }
}
