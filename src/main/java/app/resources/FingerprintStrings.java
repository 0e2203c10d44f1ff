/*
 * Holds Android resource ids; FingerprintController resolves two of them through Context.getString
 * for its failure messages.
 */
package app.resources;

public final class FingerprintStrings {
    public static final int noFingerprintsStringId = 2131820967;
    public static final int noHardwareStringId = 2131820962;
    public static final int spareStringId = 2131820966;
}
