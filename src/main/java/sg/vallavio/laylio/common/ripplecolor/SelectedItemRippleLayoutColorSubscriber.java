package sg.vallavio.laylio.common.ripplecolor;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.List;

/**
 * Gives each ripple layout the primary colour of the playing station.
 */
public class SelectedItemRippleLayoutColorSubscriber extends SelectedItemRippleColorSubscriber {
    private final List<MaterialRippleLayout> layouts;

    public SelectedItemRippleLayoutColorSubscriber(List<MaterialRippleLayout> layouts) {
        this.layouts = layouts;
    }

    @Override
    protected void onColor(int color) {
        for (MaterialRippleLayout layout : layouts) {
            if (layout != null) {
                layout.setRippleColor(color);
            }
        }
    }
}
