package sg.vallavio.adwizz;

import sg.vallavio.config.GsonJsonMarshaller;

public class ZoneJsonMarshaller extends GsonJsonMarshaller<Zone> {
    public ZoneJsonMarshaller() {
        super(Zone.class);
    }
}
