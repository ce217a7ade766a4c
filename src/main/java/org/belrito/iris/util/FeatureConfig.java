package org.belrito.iris.util;

import com.belrito.android.umslibrary.model.CallSettingParameter;
import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.ServiceSettings;

/**
 * Feature switches from the server's configuration: a service entry (name, visible) or a boolean
 * parameter (key, value) of that name decides; without either the default holds.
 */
public class FeatureConfig {

    private static FeatureConfig instance;

    public static synchronized FeatureConfig getInstance() {
        if (instance == null) {
            instance = new FeatureConfig();
        }
        return instance;
    }

    public boolean isMeetingEnabled() {
        return isEnabled("Meeting", true);
    }

    public boolean isEnabled(String feature, boolean defValue) {
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        if (config != null && config.getServices() != null) {
            for (ServiceSettings service : config.getServices()) {
                if (feature.equalsIgnoreCase(service.getName())) {
                    return service.isVisible();
                }
            }
        }
        String value = getValue(feature);
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    /** The value of the configuration parameter with this key, or null. */
    public String getValue(String key) {
        ConfigDetailsBean config = AppUtils.getConfigDetails();
        if (config != null && config.getParameters() != null) {
            for (CallSettingParameter parameter : config.getParameters()) {
                if (key.equalsIgnoreCase(parameter.getKey())) {
                    return parameter.getValue();
                }
            }
        }
        return null;
    }
}
