/*
 * Names the backends a status report can show, parsed case-insensitively: fromValue("aws") returns
 * AWS, while an unknown name throws IllegalArgumentException.
 */
package com.vallalor.keymanagement.service.manager.status;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "keyManagementModeType")
@XmlEnum
public enum KeyManagementModeType {
    LOCAL,
    AWS,
    AZURE;
    public static KeyManagementModeType fromValue(String value) {
        return KeyManagementModeType.valueOf(value.toUpperCase());
    }
}
