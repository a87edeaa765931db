/*
 * Holds integer drawable resource ids as static fields, one per named drawable, for code that
 * needs the id as a plain int.
 */
package app.resources2;

/**
 * The fields are not final, so they are not compile-time constants and are read at run time.
 */
public final class DrawableIds {

    public static int button_background = 2131230922;

    public static int cursor_drawable = 2131231083;

    public static int div_button_background = 2131231102;

    public static int div_gallery_item_border = 2131231103;

    public static int error_counter_background = 2131231105;

    public static int ic_more_vert_white_24dp = 2131231228;

    public static int native_animation_background = 2131231495;

    public static int neutral_counter_background = 2131231497;

    public static int overflow_menu_button = 2131231514;

    public static int table_cell_background = 2131231555;

    public static int warning_counter_background = 2131231561;

    public static int warning_error_counter_background = 2131231562;
}
