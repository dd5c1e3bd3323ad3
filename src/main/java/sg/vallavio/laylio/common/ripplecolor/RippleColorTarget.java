package sg.vallavio.laylio.common.ripplecolor;

/**
 * Something whose ripple takes the playing station's colour.
 */
public interface RippleColorTarget {
    void setRippleColor(int color);
}
