package sg.vallavio.config.listeners;

import sg.vallavio.common.data.UserProfile;
import sg.vallavio.common.data.UserProfileJsonMarshaller;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class UserProfileObservable extends ContentObservable<UserProfile> {
    public UserProfileObservable(String authority) {
        super(authority, RadioactiveContentProvider.USER_PROFILES, new UserProfileJsonMarshaller());
    }
}
