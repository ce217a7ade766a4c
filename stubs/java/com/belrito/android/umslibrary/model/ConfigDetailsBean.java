// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): the server's configuration details, filled by Gson.
// JSON keys: deploymentModel, passwordExpiryWarnBeforeDays, dialpadDisplayEnabled, linkBean, phoneNumberEnabled,
// previewUrlSchemeNumberToDialInDialPad, sipUsername, callPullEnabled, guestClientEnabled, chatAllowed, webCallSettingsUrl, services,
// parameters
package com.belrito.android.umslibrary.model;

import java.util.List;

public class ConfigDetailsBean {
    private DeploymentModel deploymentModel;
    private Integer passwordExpiryWarnBeforeDays;
    private boolean dialpadDisplayEnabled;
    private LinkBean linkBean;
    private boolean phoneNumberEnabled;
    private boolean previewUrlSchemeNumberToDialInDialPad;
    private String sipUsername;
    private boolean callPullEnabled;
    private boolean guestClientEnabled;
    private boolean chatAllowed;
    private String webCallSettingsUrl;
    private List<ServiceSettings> services;
    private List<CallSettingParameter> parameters;

    public DeploymentModel getDeploymentModel() { return deploymentModel; }

    /** The configured number of days, or defaultDays when the server sent none. */
    public int getPasswordExpiryWarnBeforeDays(int defaultDays) {
        return passwordExpiryWarnBeforeDays != null ? passwordExpiryWarnBeforeDays : defaultDays;
    }

    public boolean isDialpadDisplayEnabled() { return dialpadDisplayEnabled; }
    public LinkBean getLinkBean() { return linkBean; }
    public boolean isPhoneNumberEnabled() { return phoneNumberEnabled; }
    public boolean getPreviewUrlSchemeNumberToDialInDialPad() { return previewUrlSchemeNumberToDialInDialPad; }
    public String getSipUsername() { return sipUsername; }
    public boolean isCallPullEnabled() { return callPullEnabled; }
    public boolean isGuestClientEnabled() { return guestClientEnabled; }
    public boolean isChatAllowed() { return chatAllowed; }
    public String getWebCallSettingsUrl() { return webCallSettingsUrl; }
    public List<ServiceSettings> getServices() { return services; }
    public List<CallSettingParameter> getParameters() { return parameters; }
}
