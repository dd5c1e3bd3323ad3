package sg.vallavio.laylio.common.ripplecolor;

/**
 * Gives the target the primary colour of the playing station.
 */
public class SelectedItemRippleColorTargetSubscriber extends SelectedItemRippleColorSubscriber {
    private final RippleColorTarget target;

    public SelectedItemRippleColorTargetSubscriber(RippleColorTarget target) {
        this.target = target;
    }

    @Override
    protected void onColor(int color) {
        target.setRippleColor(color);
    }
}
