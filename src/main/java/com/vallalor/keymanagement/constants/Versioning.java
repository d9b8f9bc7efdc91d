package com.vallalor.keymanagement.constants;

/**
 * Constants related to data/file versioning
 */
public final class Versioning
{
    /**
     * Must stay above zero, because KeyIdBuilder.build rejects a version of zero or less.
     */
    public static final int KEY_ID_FORMAT_VERSION = 1;
}
