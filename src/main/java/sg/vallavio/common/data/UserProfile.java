package sg.vallavio.common.data;

import org.joda.time.LocalDate;

/**
 * The listener's profile for a product: its id (the advertising id at first) and, once signed in,
 * the details the sign-in gives.
 */
public class UserProfile {
    private final String id;
    private final String firstName;
    private final String lastName;
    private final Gender gender;
    private final LocalDate dob;

    public UserProfile(String id) {
        this(id, null, null, null, null);
    }

    public UserProfile(String id, String firstName, String lastName, Gender gender, LocalDate dob) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dob = dob;
    }

    public String getId() {
        return id;
    }

    public Gender getGender() {
        return gender;
    }

    public LocalDate getDob() {
        return dob;
    }

    /** By value, so an unchanged stored profile isn't taken for a new one. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserProfile)) return false;
        UserProfile that = (UserProfile) o;
        return java.util.Objects.equals(id, that.id) && java.util.Objects.equals(firstName, that.firstName)
                && java.util.Objects.equals(lastName, that.lastName) && gender == that.gender && java.util.Objects.equals(dob, that.dob);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(id, firstName, lastName, gender, dob);
    }

    public enum Gender {
        MALE("m"), FEMALE("f"), UNKNOWN("u");

        private final String genderCode;

        Gender(String genderCode) {
            this.genderCode = genderCode;
        }

        public String getGenderCode() {
            return genderCode;
        }
    }
}
