/*
 * Declares an empty class with no fields or methods.
 */
package cn.nornerio.core.common;

public class Placeholder {
}
