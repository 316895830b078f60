// Stand-in for the Airbridge SDK's option: the values its builder was given.
package co.ab180.airbridge;

public final class AirbridgeOption {
    public final String name;
    public final String token;
    public final boolean autoStartTrackingEnabled;
    public final String sdkSignatureId;
    public final String sdkSignatureSecret;
    public final boolean trackMetaDeferredAppLinkEnabled;
    public final String metaInstallReferrer;

    AirbridgeOption(AirbridgeOptionBuilder builder) {
        name = builder.name;
        token = builder.token;
        autoStartTrackingEnabled = builder.autoStartTrackingEnabled;
        sdkSignatureId = builder.sdkSignatureId;
        sdkSignatureSecret = builder.sdkSignatureSecret;
        trackMetaDeferredAppLinkEnabled = builder.trackMetaDeferredAppLinkEnabled;
        metaInstallReferrer = builder.metaInstallReferrer;
    }

    @Override
    public String toString() {
        return "name=" + name + ", token=" + token + ", autoStartTracking=" + autoStartTrackingEnabled
                + ", sdkSignatureId=" + sdkSignatureId + ", trackMetaDeferredAppLink=" + trackMetaDeferredAppLinkEnabled
                + ", metaInstallReferrer=" + metaInstallReferrer;
    }
}
