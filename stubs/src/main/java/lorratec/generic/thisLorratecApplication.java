package lorratec.generic;

/**
 * Stand-in for the host client's application settings: Citrix is on only with -Dlorratec.citrix=true.
 */
public final class thisLorratecApplication {

    public static boolean isCitrixEnabled() {
        return Boolean.getBoolean("lorratec.citrix");
    }
}
