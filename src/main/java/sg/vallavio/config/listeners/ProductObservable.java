package sg.vallavio.config.listeners;

import sg.vallavio.config.GsonJsonMarshaller;
import sg.vallavio.config.product.Product;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class ProductObservable extends ContentObservable<Product> {
    public ProductObservable(String authority) {
        super(authority, RadioactiveContentProvider.PRODUCTS, new GsonJsonMarshaller<Product>(Product.class));
    }
}
