package com.vallalor.keymanagement.constants;

/**
 * Enum of different modes (backend types) that the Key Management System can exist in
 */
public enum KmsMode
{
    AWS,
    AZURE,
    LOCAL;

    @Override
    public String toString()
    {
        // The lowercase form (AZURE prints as "azure") is accepted back by getMode.
        return name().toLowerCase();
    }

    /**
     * Returns the KmsMode that corresponds to modeString
     *
     * @param modeString The string representation of the mode to retrieve
     * @return The KmsMode that corresponds to modeString
     */
    public static KmsMode getMode(String modeString)
    {
        // Upper-casing makes the lookup case-insensitive; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        return KmsMode.valueOf(modeString.toUpperCase());
    }
}
