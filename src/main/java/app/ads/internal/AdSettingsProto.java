/*
 * Declares a protobuf-style message with three int fields whose behaviour is reached through
 * dispatchMethod, which the ProtoMessage machinery calls with a method code. The code is first
 * translated through AdSettingsSwitchMap.ordinals and then mapped to a new instance, a builder,
 * the message info, the default instance or the lazily built shared parser. The static block
 * registers the default instance with ProtoMessage.defaultInstances when the class is initialized.
 */
package app.ads.internal;

public final class AdSettingsProto extends ProtoMessage<AdSettingsProto, AdSettingsProto.Builder> implements ProtoMessageOrBuilder {
    /**
     * volatile so that the double-checked creation in dispatchMethod publishes a fully built
     * parser to other threads.
     */
    public static volatile ProtoParser<AdSettingsProto> parser;
    public static final AdSettingsProto defaultInstance = new AdSettingsProto();
    // Field names are resolved by reflection from the message info strings.
    public int zzcdc;
    public int zzcdd;
    public int zzdj;

    @Override
    public final Object dispatchMethod(int what, Object obj, Object obj2) {
        // what is one-based, hence the minus one. An index outside the array throws before the
        // switch, and any entry left at 0 falls to the default case and throws.
        switch (AdSettingsSwitchMap.ordinals[what - 1]) {
            case 1:
                return new AdSettingsProto();
            case 2:
                return new Builder(null);
            case 3: {
                Object[] fieldNames = {"", "", ""};
                return new RawMessageInfo(defaultInstance, "", fieldNames);
            }
            case 4:
                return defaultInstance;
            case 5: {
                ProtoParser currentParser = parser;
                if (currentParser == null) {
                    synchronized (AdSettingsProto.class) {
                        currentParser = parser;
                        if (currentParser == null) {
                            currentParser = new ProtoMessage.DefaultParser<>(defaultInstance);
                            parser = currentParser;
                        }
                    }
                }
                return currentParser;
            }
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static final class Builder extends ProtoMessage.Builder<AdSettingsProto, Builder> implements ProtoMessageOrBuilder {
        /**
         * The switchMap argument is ignored; each builder starts from the shared default instance.
         */
        public Builder(AdSettingsSwitchMap switchMap) {
            super(AdSettingsProto.defaultInstance);
        }
    }

    static {
        // defaultInstance is declared above this block, so it is already built when it is
        // registered here.
        ProtoMessage.defaultInstances.put(AdSettingsProto.class, defaultInstance);
    }
}
