package tangram.swing;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Utilita pre prístup k ikonám, ktoré sú uložené v súboroch
 * v adresári images/ vedľa tejto triedy.
 */
public class Icons {
    /**
     * Names are file base names under images/, without extension; getIcon resolves them through
     * the cache.
     */
    public static final String OK = "ok";
    public static final String CANCEL = "cancel";
    public static final String DETAILS = "details";
    public static final String WIZARD = "wizard";
    public static final String CISELNIK = "ciselnik";
    public static final String CLEAR = "clear";
    public static final String ARROW_UP = "arrow_up";
    public static final String ARROW_DOWN = "arrow_down";
    public static final String ARROW_TOP = "arrow_top";
    public static final String ARROW_BOTTOM = "arrow_bottom";
    public static final String ARROW_ASC = "arrow_asc";
    public static final String ARROW_DESC = "arrow_desc";
    public static final String ARROW_SWAP = "arrow_swap";
    public static final String ARROW_SWAP_ALL = "arrow_swap_all";
    public static final String SHIFT_LEFT = "shift_left";
    public static final String SHIFT_RIGHT = "shift_right";
    public static final String SHIFT_BEGIN = "shift_begin";
    public static final String SHIFT_END = "shift_end";
    public static final String ORDER_UP = "order_up";
    public static final String ORDER_DOWN = "order_down";
    /**
     * This shares the "cancel" file with CANCEL, so both get the same cached icon instance.
     */
    public static final String ORDER_DISABLE = "cancel";
    public static final String FOTO_UNKNOWN = "foto_unknown";
    public static final String PRINT = "print";
    public static final String SEND = "send";
    public static final String SAVE = "save";
    public static final String POPUP_UNDO = "popup_undo";
    public static final String POPUP_REDO = "popup_redo";
    public static final String POPUP_CUT = "popup_cut";
    public static final String POPUP_COPY = "popup_copy";
    public static final String POPUP_PASTE = "popup_paste";

    /**
     * This is an alias of OK, so it resolves to the same cache entry and image.
     */
    public static final String APPLY = OK;
    public static final String INTERVAL_OFF = "select_off";
    public static final String INTERVAL_ON = "select_on";

    /**
     * The cache is keyed by name only. The icon found for the first resource that asked for a name
     * is returned to every later caller, whatever resource they pass.
     */
    private static HashMap<String,ImageIcon> icons = new HashMap<>();
    /**
     * This instance is only used so loadIcon can resolve paths against this class's package. It
     * must be initialized before unknownIcon, because static fields run in textual order and
     * building unknownIcon already calls loadIcon(location, ...).
     */
    private static Icons location = new Icons();

    private final static ImageIcon unknownIcon = getIconNoCached(null,"unknown");

    /**
     * Výčet dostupných formátov ikoniek
     */
    public static final String PNG = "png";
    public static final String GIF = "gif";
    public static final String BMP = "bmp";
    public static final String JPG = "jpg";
    /**
     * getIconByPath tries extensions in this order, and the first file found wins.
     */
    public static final String[]  types = new String[] {PNG,JPG,GIF,BMP};

    /**
     * Load a particular icon that should be in the 'images/' folder next to this class
     * @param name      The name of the icon to load
     *
     * @return      The icon
     */
    public static ImageIcon getIcon(String name) {
        return getIcon(null,name);
    }

    /**
     * Load a particular icon, cached by its name
     * @param resource  The main object from which class icon is loaded
     * @param name      The name of the icon to load
     *
     * @return      The icon
     */
    public static ImageIcon getIcon(Object resource, String name) {
        // A null or empty name gives the shared fallback icon and is never put in the cache.
        if (name == null || name.length() == 0) return unknownIcon;

        ImageIcon icon = icons.get(name);
        if (icon != null) return icon;

        icon = getIconNoCached(resource,name);
        // A fallback result is cached too, so a name that failed once is not looked up again.
        icons.put(name,icon);

        return icon;
    }

    /**
     * Load a particular icon
     * @param resource  The main object from which class icon is loaded
     * @param name      The name of the icon to load
     *
     * @return      The icon
     */
    public static ImageIcon getIconNoCached(Object resource, String name) {
        return getIconNoCached(resource,name,PNG);
    }

    /**
     * Load a particular icon
     * @param resource  The main object from which class icon is loaded
     * @param name      The name of the icon to load
     * @param type      Prípona, očakávaný formát obrázku
     *
     * @return      The icon
     */
    public static ImageIcon getIconNoCached(Object resource, String name, String type) {
        if (name == null || name.length() == 0) return unknownIcon;

        // načitaj
        String path = "images/" + name + "." + type;

        // 1.) ak je medzi resources triedy Icons, vráť ho
        ImageIcon icon = loadIcon(location, path);
        if (icon != null) return icon;

        // 2.) ak je medzi resources daného objektu, použi ten
        if (resource != null) icon = loadIcon(resource, path);

        // 3.) ak sa nenašla, vráť neznámu ikonu
        if (icon == null) return unknownIcon;

        return icon;
    }

    /**
     * Unlike getIcon, this bypasses the cache, ignores any resource object and returns null
     * instead of the fallback icon when no extension matches.
     */
    public static ImageIcon getIconByPath(String name) {

        for (String ext : types) {
            String path = "images/" + name + "." + ext;

            ImageIcon icon = loadIcon(location, path);
            if (icon != null) {
                icon.setDescription(path);
                return icon;
            }
        }

        return null;
    }

    private static ImageIcon loadIcon(Object resource,String path) {

        // The runtime class is used, so a relative path resolves against that class's own package.
        Class c = resource.getClass();

        URL url = c.getResource(path);
        if (url == null) return null;

        return new ImageIcon(url);
    }
    /**
     *  Resize the image so its dimensions fall within the given values
     *
     *  @param icon the reference image
     *  @return the new ImageIcon
     */
    public static ImageIcon resizeImage(ImageIcon icon,int widthConstraint, int heightConstraint){

        // When the image already fits both limits, the same instance is returned, not a copy.
        int imgWidth = icon.getIconWidth();
        int imgHeight = icon.getIconHeight();

        ImageIcon adjustedImg = null;
        boolean needRescaling = (imgWidth > widthConstraint)
                | (imgHeight > heightConstraint);

        if(needRescaling){
            if (imgWidth > imgHeight) {
                // The side furthest past its limit drives the ratio. For example, 400x200 limited
                // to 100x100 gives ratio 4.0 and a result of 100x50.
                double ratio = Math.max((double) imgWidth / widthConstraint, (double) imgHeight / heightConstraint);
                int newHeight = (int) (imgHeight / ratio);
                adjustedImg = new ImageIcon(icon.getImage().getScaledInstance(
                        (int) (imgWidth / ratio), newHeight, Image.SCALE_SMOOTH));
            } else {
                double ratio = Math.max((double) imgWidth / widthConstraint, (double) imgHeight / heightConstraint);
                int newWidth = (int) (imgWidth / ratio);
                adjustedImg = new ImageIcon(icon.getImage().getScaledInstance(
                        newWidth, (int) (imgHeight / ratio), Image.SCALE_SMOOTH));
            }
            return adjustedImg;
        } else {
            return icon;
        }
    }

}
