package config;

/**
 * StartApp app id (a placeholder, no account).
 */
public class startapp {
    public static final String startappID = "000000000";
}
