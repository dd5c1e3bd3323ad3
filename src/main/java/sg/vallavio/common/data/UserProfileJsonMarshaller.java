package sg.vallavio.common.data;

import sg.vallavio.config.GsonJsonMarshaller;

public class UserProfileJsonMarshaller extends GsonJsonMarshaller<UserProfile> {
    public UserProfileJsonMarshaller() {
        super(UserProfile.class);
    }
}
