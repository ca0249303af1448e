/*
 * Declares an empty class with no fields or methods.
 */
package cn.nornerio.base.config.spring;

public class ConfigMarker {
}
