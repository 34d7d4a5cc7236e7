package kd.bos.mservice.catalog.view;

/**
 * View of a public method of a ServiceFactory service's implementation.
 */
public class ServiceFactoryMMethodInfo extends MMethodInfo {
}
