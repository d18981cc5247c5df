package meridian.app;

/**
 * Ways of showing the background images
 */
enum BackgroundStyle
{
    IMAGE,

    PROMOS,

    TILES,

    GLASS,

    SMOKYGLASS,

    FROSTEDGLASS
}
