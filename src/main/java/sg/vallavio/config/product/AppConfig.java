package sg.vallavio.config.product;

import java.io.Serializable;

/**
 * Per-app settings of a product configuration; no member of it is read yet.
 */
public class AppConfig implements Serializable {
}
