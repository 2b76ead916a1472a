package app.ads.internal;

import java.security.GeneralSecurityException;

public interface PrimitiveFactoryRegistry<P> {
    PrimitiveKeyManager<P> getPrimitive(String typeUrl, String primitiveName, int version) throws GeneralSecurityException;

    PrimitiveSetWrapper<P> getWrapper();
}
