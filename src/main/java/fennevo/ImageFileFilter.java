/*
 * Accepts directories and files with common raster image extensions, compared without regard to
 * letter case.
 */
package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//----------------------------------------------------------------------------
// ImageFileFilter
//----------------------------------------------------------------------------
class ImageFileFilter extends FileFilter {

    /**
     * Extension strings without the leading dot, shared by accept and the static isExtensionValid.
     */
    final static String PNG = "png";
    final static String JPG = "jpg";
    final static String JPEG = "jpeg";
    final static String GIF = "gif";
    final static String BMP = "bmp";

    @Override
    public boolean accept(File f) {
        
        if (f.isDirectory()) return true;

        return isExtensionValid(Main.getFileExtension(f));
    }

    /**
     * Static, so callers can check an extension string without a filter instance; "PNG" and "Jpeg"
     * pass, while "tif" fails.
     */
    static boolean isExtensionValid(String ext) {
        if (ext.equalsIgnoreCase(PNG)
            || ext.equalsIgnoreCase(JPG)
            || ext.equalsIgnoreCase(JPEG)
            || ext.equalsIgnoreCase(GIF)
            || ext.equalsIgnoreCase(BMP)) return true;
        
        return false;        
    }

    @Override
    public String getDescription() {
        return "Image files (*.bmp, *.gif, *.jpg, *.jpeg *.png)";
    }

}
