package sg.vallavio.adwizz;

import sg.vallavio.config.GsonJsonMarshaller;

public class DurationJsonMarshaller extends GsonJsonMarshaller<Duration> {
    public DurationJsonMarshaller() {
        super(Duration.class);
    }
}
