/*
 * Supplies the base stream health tracker with this app's content provider authority and product
 * id, both read from string resources.
 */
package sg.vallavio.laylio.tracking;

import sg.vallavio.laylio.R;
import sg.vallavio.laylio.common.tracking.StreamHealthTracker;

public class Laylio1StreamHealthTracker extends StreamHealthTracker {
  @Override
  public String getContentProviderAuthority() {
    return getApplicationContext().getString(R.string.contentprovider_authority);
  }

  @Override
  public String getProductId() {
    return getApplicationContext().getString(R.string.product_id);
  }
}
