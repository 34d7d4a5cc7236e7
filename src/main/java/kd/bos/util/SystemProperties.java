package kd.bos.util;

public class SystemProperties {

    /**
     * The system property of that name, else the environment variable of that name.
     */
    public static String getWithEnv(String key) {
        String value = System.getProperty(key);
        return value != null ? value : System.getenv(key);
    }
}
