/*
 * Manages keys of the type URL passed to the base class, and marks their key material as REMOTE. A
 * key holds only a key URI, and the primitive comes from the client that KmsClientRegistry finds
 * for that URI. parseKey and parseKeyFormat decode the two protos from bytes. newKey copies a
 * format into a new key with version 0, and validateKey checks that version.
 */
package app.ads.internal;

public final class KmsAeadKeyManager extends KeyManagerBase {
    public KmsAeadKeyManager() {
        super(AeadPrimitive.class, KmsAeadKeyProto.class, KmsAeadKeyFormatProto.class, "type.googleapis.com/google.crypto.tink.KmsAeadKey");
    }

    @Override
    public final KeyDataProto.MaterialType keyMaterialType() {
        return KeyDataProto.MaterialType.REMOTE;
    }

    @Override
    public final ProtoContent parseKey(ProtoBytes bytes) {
        return (KmsAeadKeyProto) ProtoMessage.parseFrom(KmsAeadKeyProto.defaultInstance, bytes);
    }

    @Override
    public final ProtoContent parseKeyFormat(ProtoBytes bytes) {
        return (KmsAeadKeyFormatProto) ProtoMessage.parseFrom(KmsAeadKeyFormatProto.defaultInstance, bytes);
    }

    @Override
    public final ProtoContent newKey(ProtoContent content) {
        KmsAeadKeyFormatProto format = (KmsAeadKeyFormatProto) content;
        ProtoMessage.Builder builder = (KmsAeadKeyProto.Builder) (ProtoMessage.Builder) KmsAeadKeyProto.defaultInstance.dispatchMethod(5, null, null);
        builder.ensureMutable();
        KmsAeadKeyProto.setParams((KmsAeadKeyProto) builder.instance, format);
        builder.ensureMutable();
        ((KmsAeadKeyProto) builder.instance).zzgqk = 0;
        // The key's version is set to 0, which matches what getVersion reports.
        return (KmsAeadKeyProto) (ProtoMessage) builder.build();
    }

    @Override
    public final void validateKey(ProtoContent content) {
        Validators.validateVersion(((KmsAeadKeyProto) content).zzgqk);
    }

    @Override
    public final Object createPrimitive(ProtoContent content) {
        KmsAeadKeyFormatProto params = ((KmsAeadKeyProto) content).zzgvh;
        // A missing params message falls back to the default format instance, so the URI is read
        // from that instance instead of throwing NullPointerException.
        String keyUri = (params == null ? KmsAeadKeyFormatProto.defaultInstance : params).zzgvj;
        return KmsClientRegistry.find(keyUri).getAead(keyUri);
    }

    @Override
    public final int getVersion() {
        return 0;
    }

    @Override
    public final void validateKeyFormat(ProtoContent content) {
    }
}
