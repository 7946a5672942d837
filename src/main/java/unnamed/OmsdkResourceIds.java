/*
 * Holds two integer resource ID constants, and the private constructor blocks instantiation.
 */
package unnamed;

public final class OmsdkResourceIds
{
    public static final int omid_session_client_v1_6_2 = 0x7f10000a;
    public static final int omsdk_v1_6_2 = 0x7f10000b;

    private OmsdkResourceIds()
    {
    }
}
