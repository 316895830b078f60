// Stand-in for the Airbridge SDK's option builder: keeps what it is given.
package co.ab180.airbridge;

public final class AirbridgeOptionBuilder {
    final String name;
    final String token;
    boolean autoStartTrackingEnabled = true;
    String sdkSignatureId;
    String sdkSignatureSecret;
    boolean trackMetaDeferredAppLinkEnabled;
    String metaInstallReferrer;

    public AirbridgeOptionBuilder(String name, String token) {
        this.name = name;
        this.token = token;
    }

    public AirbridgeOptionBuilder setAutoStartTrackingEnabled(boolean enabled) {
        autoStartTrackingEnabled = enabled;
        return this;
    }

    public AirbridgeOptionBuilder setSDKSignature(String id, String secret) {
        sdkSignatureId = id;
        sdkSignatureSecret = secret;
        return this;
    }

    public AirbridgeOptionBuilder setTrackMetaDeferredAppLinkEnabled(boolean enabled) {
        trackMetaDeferredAppLinkEnabled = enabled;
        return this;
    }

    public AirbridgeOptionBuilder setMetaInstallReferrer(String appId) {
        metaInstallReferrer = appId;
        return this;
    }

    public AirbridgeOption build() {
        return new AirbridgeOption(this);
    }
}
