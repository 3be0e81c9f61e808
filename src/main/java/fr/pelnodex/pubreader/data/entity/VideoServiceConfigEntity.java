package fr.pelnodex.pubreader.data.entity;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * The video proxy of a user and the video services it serves (name to URL pattern).
 */
public class VideoServiceConfigEntity {
    @SerializedName("proxy")
    private String proxy;
    /**
     * A JSON object of service name to URL pattern; null when the key is absent.
     */
    @SerializedName("services")
    private Map<String, String> services;

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public Map<String, String> getServices() {
        return services;
    }

    public void setServices(Map<String, String> services) {
        this.services = services;
    }
}
