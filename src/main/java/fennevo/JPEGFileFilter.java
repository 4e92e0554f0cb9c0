/*
 * Limits a file chooser to directories and to files ending in jpg or jpeg, in any letter case.
 */
package fennevo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

//----------------------------------------------------------------------------
// JPEGFileFilter
//----------------------------------------------------------------------------
class JPEGFileFilter extends FileFilter {

    @Override
    public boolean accept(File f) {
        
        if (f.isDirectory()) return true;

        String ext = Main.getFileExtension(f);
        
        if (ext.equalsIgnoreCase("jpg") ||
            ext.equalsIgnoreCase("jpeg")) return true;
        
        return false;
    }

    @Override
    public String getDescription() {
        return "Joint Photographic Experts Group (*.jpg, *.jpeg)";
    }

}
