/*
 * Empty class with no fields or methods, used only as a type.
 */
package com.valsavik.steven.unizao.event;

public class UpdateMsg {
}
