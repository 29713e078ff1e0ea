/*
 * Holds one fixed UUID constant, created when the class initializes.
 */
package app.remote2;

import java.util.UUID;

public class ServiceUuids {
    public final static UUID SERVICE_UUID = UUID.
            fromString("CBBFE0E1-F7F3-4206-84E0-84CBB3D09DFC");
}
