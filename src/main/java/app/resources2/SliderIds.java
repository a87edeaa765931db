/*
 * Holds two integer resource ids, for a slider range's start and end, as static fields.
 */
package app.resources2;

public final class SliderIds {

    public static int div_slider_range_end = 2132017722;

    public static int div_slider_range_start = 2132017723;
}
