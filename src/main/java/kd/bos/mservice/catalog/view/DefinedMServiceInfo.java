package kd.bos.mservice.catalog.view;

/**
 * View of a service defined by its MServiceDefineMeta.
 */
public class DefinedMServiceInfo extends MServiceInfo {
}
