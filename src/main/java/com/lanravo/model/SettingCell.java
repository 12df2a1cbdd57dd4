/*
 * Mutable pair of a name string and a value string.
 */
package com.lanravo.model;

public class SettingCell {
    public String name;
    public String value;
}
