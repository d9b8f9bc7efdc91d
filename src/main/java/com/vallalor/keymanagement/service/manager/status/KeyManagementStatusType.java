/*
 * Marks a report as OK or ERROR; fromValue upper-cases its input, so "error" gives ERROR and other
 * text throws IllegalArgumentException.
 */
package com.vallalor.keymanagement.service.manager.status;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "keyManagementStatusType")
@XmlEnum
public enum KeyManagementStatusType {
    OK,
    ERROR;
    public static KeyManagementStatusType fromValue(String value) {
        return KeyManagementStatusType.valueOf(value.toUpperCase());
    }
}
