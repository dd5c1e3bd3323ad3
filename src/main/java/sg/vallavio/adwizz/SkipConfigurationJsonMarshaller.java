package sg.vallavio.adwizz;

import sg.vallavio.config.GsonJsonMarshaller;

public class SkipConfigurationJsonMarshaller extends GsonJsonMarshaller<SkipConfiguration> {
    public SkipConfigurationJsonMarshaller() {
        super(SkipConfiguration.class);
    }
}
