/*
 * Describes a product: its identity, display texts, colours, images, tags, configuration, contact
 * and privacy-policy URL. The full constructor stores every argument as given, and the no-arg
 * constructor fills most fields with empty defaults. isValid checks the fields that must be
 * present. equals and hashCode compare all ten fields, and arrays are compared by content.
 * isContentEnabled asks whether an id appears in the enabled-content list held by the
 * configuration.
 */
package sg.vallavio.config.product;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;

import sg.vallavio.config.Colours;
import sg.vallavio.config.Contact;
import sg.vallavio.config.Identifiable;
import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

public class Product implements Serializable, Identifiable, Validatable {
    private String id;
    private String name;
    private String description;

    private Colours colours;
    private Image[] backgroundImages;
    private Image[] logos;

    private ProductConfiguration configuration;

    private Contact contact;

    private String[] tags;

    private URL privacyPolicy;

    /**
     * Arrays and objects are stored by reference and not copied, so later changes the caller makes
     * to the passed arrays show through the getters and change equals and hashCode results.
     */
    public Product(String id, String name, String description, Colours colours,
                   Image[] backgroundImages, Image[] logos, String[] tags,
                   ProductConfiguration configuration, Contact contact, URL privacyPolicy) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.colours = colours;
        this.backgroundImages = backgroundImages;
        this.logos = logos;
        this.tags = tags;

        this.configuration = configuration;
        this.contact = contact;
        this.privacyPolicy = privacyPolicy;
    }

    /**
     * tags and privacyPolicy stay null here, and id is empty, so a default-constructed Product
     * fails isValid.
     */
    public Product() {
        this.id = "";
        this.name = "";
        this.description = "";
        this.colours = new Colours();
        this.backgroundImages = new Image[0];
        this.logos = new Image[0];
        this.configuration = new ProductConfiguration();
        this.contact = new Contact();
    }

    public Colours getColours() {
        return this.colours;
    }

    public Image[] getBackgroundImages() {
        return this.backgroundImages;
    }

    public Image[] getLogos() {
        return this.logos;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public ProductConfiguration getConfiguration() {
        return this.configuration;
    }

    public String[] getTags() {
        return this.tags;
    }

    public Contact getContact() {
        return this.contact;
    }

    public URL getPrivacyPolicy() {
        return privacyPolicy;
    }

    /**
     * Returns a real null, not the text "null", when no URL is set.
     */
    public String getPrivacyPolicyString() {
        if (this.privacyPolicy == null) {
            return null;
        } else {
            return this.privacyPolicy.toString();
        }
    }

    @Override
    public boolean isValid() {
        // id must be non-null and non-empty, while the other listed fields only need to be
        // non-null, so empty strings and zero-length arrays pass. configuration, contact and
        // privacyPolicy are not checked.
        return !(id == null || id.isEmpty())
                && name != null
                && description != null
                && colours != null
                && backgroundImages != null
                && logos != null
                && tags != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used, so an instance of a subclass never equals a Product.
        if (o == null || getClass() != o.getClass()) return false;

        Product product = (Product) o;

        if (id != null ? !id.equals(product.id) : product.id != null) return false;
        if (name != null ? !name.equals(product.name) : product.name != null) return false;
        if (description != null ? !description.equals(product.description) : product.description != null)
            return false;
        if (colours != null ? !colours.equals(product.colours) : product.colours != null)
            return false;
        // Arrays.equals compares element by element using each Image's equals, and two null arrays
        // count as equal.
        if (!Arrays.equals(backgroundImages, product.backgroundImages)) return false;
        if (!Arrays.equals(logos, product.logos)) return false;
        if (!Arrays.equals(tags, product.tags)) return false;
        if (configuration != null ? !configuration.equals(product.configuration) : product.configuration != null)
            return false;
        if (contact != null ? !contact.equals(product.contact) : product.contact != null)
            return false;
        return !(privacyPolicy != null ? !privacyPolicy.equals(product.privacyPolicy) : product.privacyPolicy != null);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (colours != null ? colours.hashCode() : 0);
        // The array hashes use Arrays.hashCode, so arrays with equal content hash alike, which
        // keeps hashCode in step with the content comparison in equals.
        result = 31 * result + (backgroundImages != null ? Arrays.hashCode(backgroundImages) : 0);
        result = 31 * result + (logos != null ? Arrays.hashCode(logos) : 0);
        result = 31 * result + (tags != null ? Arrays.hashCode(tags) : 0);
        result = 31 * result + (configuration != null ? configuration.hashCode() : 0);
        result = 31 * result + (contact != null ? contact.hashCode() : 0);
        result = 31 * result + (privacyPolicy != null ? privacyPolicy.hashCode() : 0);
        return result;
    }

    /**
     * Scans the configuration's enabled content with an exact, case-sensitive match. With {"news",
     * "music"}, the id "music" gives true and "Music" gives false. configuration, its array and
     * every element must be non-null, or a NullPointerException is thrown.
     */
    public boolean isContentEnabled(String contentId) {
        for(String content : configuration.getEnabledContent()) {
            if(content.equals(contentId))
                return true;
        }

        return false;
    }
}
