package sg.vallavio.common.data;

import sg.vallavio.config.GsonJsonMarshaller;

public class SelectedItemJsonMarshaller extends GsonJsonMarshaller<SelectedItem> {
    public SelectedItemJsonMarshaller() {
        super(SelectedItem.class);
    }
}
