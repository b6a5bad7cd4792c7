/*
 * Mutable static endpoints; SignInterceptor only handles requests whose URL contains apiBaseUrl.
 */
package app.net;

public class ApiConfig {

    public static String apiBaseUrl = "https://api.example/";
    public static String wsUrl = "wss://ws.example";
    public static String wsBackupUrl = "wss://ws-backup.example/";
    public static String configUrl = "https://config.example/app/app_encrype_config.json"; // 加密算法配置
}
