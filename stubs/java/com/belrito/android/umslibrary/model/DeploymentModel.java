// Stand-in for the maker's UMS library (com.belrito.android.umslibrary.model): the deployment model of the server's config
// (JSON keys targetType, landingPageLink). TargetType ordinals are stored in preferences, so the order is fixed.
package com.belrito.android.umslibrary.model;

public class DeploymentModel {
    public enum TargetType { MESSAGING, WEB_VIEW, RECENT_CALLS, DIAL_PAD }

    private TargetType targetType;
    private LinkBean.Link landingPageLink;

    public TargetType getTargetType() { return targetType; }
    public LinkBean.Link getLandingPageLink() { return landingPageLink; }
}
