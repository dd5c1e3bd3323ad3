/*
 * Holds optional contact details (email, phone, address and website URL), any of which may be
 * null, with null-safe equality and hashing over all four fields.
 */
package sg.vallavio.config;

import java.io.Serializable;
import java.net.URL;

public class Contact implements Serializable {
    private String email;
    private String tel;
    private String address;
    private URL website;

    /**
     * Leaves every field null, so isEmpty returns true for an instance built this way.
     */
    public Contact() {
    }

    /**
     * Arguments come in the order address, email, tel, website, which differs from the field
     * order, and swapping two of the strings would still compile.
     */
    public Contact(String address, String email, String tel, URL website) {
        this.address = address;
        this.email = email;
        this.tel = tel;
        this.website = website;
    }

    public boolean isEmpty(){
        return address == null && email == null && tel == null && website == null;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public URL getWebsite() {
        return website;
    }

    /**
     * Returns null rather than the text "null" when no website is set, matching getWebsite.
     */
    public String getWebsiteString() {
        if (website == null){
            return null;
        }
        return website.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so a subclass instance can compare equal to a
        // Contact.
        if (!(o instanceof Contact)) return false;

        Contact contact = (Contact) o;

        if (address != null ? !address.equals(contact.address) : contact.address != null) return false;
        if (email != null ? !email.equals(contact.email) : contact.email != null) return false;
        if (tel != null ? !tel.equals(contact.tel) : contact.tel != null) return false;
        return !(website != null ? !website.equals(contact.website) : contact.website != null);

    }

    @Override
    public int hashCode() {
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (tel != null ? tel.hashCode() : 0);
        result = 31 * result + (website != null ? website.hashCode() : 0);
        return result;
    }
}
