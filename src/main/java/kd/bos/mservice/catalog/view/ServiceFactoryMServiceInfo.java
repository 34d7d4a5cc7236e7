package kd.bos.mservice.catalog.view;

/**
 * View of a service found in an app's ServiceFactory.
 */
public class ServiceFactoryMServiceInfo extends MServiceInfo {
}
