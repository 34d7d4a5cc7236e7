package kd.bos.mservice.catalog.view;

/**
 * View of a method of a defined service.
 */
public class DefinedMMethodInfo extends MMethodInfo {
}
